/*
 * Checks ActionTooltip on a WebPageActivity opened at about:blank. Its content view shows the
 * title, text and button from a TooltipData. Clicking the text runs the primary action and the
 * button the secondary one, while in button-only mode the text is hidden and the button runs the
 * primary action. The anchor rectangle of a tooltip above its anchor and its lack of focus are
 * checked too, and each action appends its name to m_actions so the order of runs can be compared
 * as a list.
 */
package atws.shared.ui.tooltip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import atws.activity.webdrv.WebPageActivity;
import atws.app.R;
import atws.shared.persistent.StorageTestBase;
import atws.shared.ui.TooltipData;
import kotlin.Unit;

public class ActionTooltipTest extends StorageTestBase {
    /**
     * Filled by the two lambdas from data() and compared whole, so both which actions ran and
     * their order are checked.
     */
    private final List<String> m_actions = new ArrayList<>();
    private ActivityController<WebPageActivity> m_screen;

    @After
    public void closeScreen() {
        // Every test must call screen() first, or m_screen is null when this runs.
        m_screen.pause().stop().destroy();
    }

    private WebPageActivity screen() {
        // setup() takes the activity through create, start and resume, so the web_page view exists
        // for findViewById.
        m_screen = Robolectric.buildActivity(WebPageActivity.class, new Intent().putExtra(WebPageActivity.EXTRA_URL, "about:blank")).setup();
        return m_screen.get();
    }

    private TooltipData data(boolean buttonOnly) {
        // The lambda recording "secondary" comes before the one recording "primary"; the last
        // string is the one the title shows.
        return new TooltipData(R.id.web_page, "Your watchlist moved to the markets page.", "Dismiss", "Show me",
                Gravity.TOP | Gravity.END, buttonOnly, () -> { m_actions.add("secondary"); return Unit.INSTANCE; },
                () -> { m_actions.add("primary"); return Unit.INSTANCE; }, "Markets", "New: markets");
    }

    @Test
    public void titleTextAndButtonRunTheirActions() {
        WebPageActivity activity = screen();
        ActionTooltip tooltip = new ActionTooltip(activity, data(false));
        View content = tooltip.contentView();
        assertEquals("New: markets", ((TextView) content.findViewById(R.id.tooltip_title)).getText().toString());
        TextView text = content.findViewById(R.id.tooltip_primary_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        Button button = content.findViewById(R.id.tooltip_button);
        assertEquals("Show me", button.getText().toString());

        tooltip.show(activity.findViewById(R.id.web_page));
        assertEquals(Tooltip.State.SHOWING, tooltip.getState());
        text.performClick();
        button.performClick();
        // Text first, then button, gives primary then secondary.
        assertEquals(List.of("primary", "secondary"), m_actions);
    }

    @Test
    public void buttonOnlyHidesTheTextAndItsButtonRunsThePrimaryActionAndTheAnchorRectStandsOff() {
        WebPageActivity activity = screen();
        ActionTooltip tooltip = new ActionTooltip(activity, data(true));
        assertEquals(View.GONE, tooltip.contentView().findViewById(R.id.tooltip_primary_text).getVisibility());
        tooltip.contentView().findViewById(R.id.tooltip_button).performClick();
        assertEquals(List.of("primary"), m_actions);

        View anchor = activity.findViewById(R.id.web_page);
        Rect visible = new Rect();
        anchor.getGlobalVisibleRect(visible);
        Rect rect = tooltip.getAnchorRect(anchor);
        // With TOP gravity the rect keeps the anchor's visible top and moves only its bottom down
        // by ANCHOR_OFFSET.
        assertEquals("a tooltip above its anchor stands off its bottom edge", visible.bottom + Tooltip.ANCHOR_OFFSET, rect.bottom);
        assertEquals(visible.top, rect.top);
        assertTrue(!tooltip.isFocusable());
    }
}
