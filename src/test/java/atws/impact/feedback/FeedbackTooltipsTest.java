package atws.impact.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.activity.quotes.QuotesFragment;
import atws.app.R;
import atws.shared.ui.tooltip.Tooltip;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;
import tooltip.ToolTipHandler;

public class FeedbackTooltipsTest extends SessionTestBase {
    private ActivityController<RootContainerActivity> m_screen;

    @After
    public void closeScreen() {
        if (m_screen != null) {
            m_screen.pause().stop().destroy();
        }
    }

    private RootContainerActivity openMain() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        m_screen = Robolectric.buildActivity(RootContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(), RootContainerActivity.class)
                .putExtra("atws.root.fragment", QuotesFragment.class)).setup();
        RootContainerActivity main = m_screen.get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started before
        }
        return main;
    }

    @Test
    public void theFeedbackTooltipsOpenTheFeedbackFormWithTheRatingPicked() throws Exception {
        RootContainerActivity main = openMain();

        // the tooltip at the toolbar's feedback icon: dismiss only closes it, give feedback opens the form
        ImpactFeedbackTooltip tooltip = new ImpactFeedbackTooltip(main, main.contentView());
        assertTrue(tooltip.show());
        Tooltip shown = tooltip.tooltip();
        assertEquals("Tell us what you think of ${mobileTws}", ((TextView) shown.getView().findViewById(R.id.title)).getText().toString());
        Bundle state = new Bundle();
        tooltip.saveState(state);
        assertTrue(ImpactFeedbackTooltip.isFeedbackShown(state));
        shown.getView().findViewById(R.id.secondary_button).performClick();
        assertEquals(Tooltip.State.DISMISSED, shown.getState());
        assertNull(shadowOf(main).getNextStartedActivity());

        tooltip = new ImpactFeedbackTooltip(main, main.contentView());
        tooltip.show();
        tooltip.tooltip().getView().findViewById(R.id.primary_button).performClick();
        assertEquals(Tooltip.State.DISMISSED, tooltip.tooltip() == null ? Tooltip.State.DISMISSED : tooltip.tooltip().getState());
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, form.getAction());
        assertEquals("Tooltip", form.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(ImpactFeedbackTooltip.isFeedbackShown(new Bundle()));

        // the emoji tooltip: the icon picked is the form's rating
        ToolTipHandler handler = new ToolTipHandler();
        EmojiFeedbackTooltip emojis = new EmojiFeedbackTooltip(main, new ToolTipHandler.ToolTipData(main::startFeedbackForm));
        handler.show(emojis, main.findViewById(R.id.impact_feedback_icon));
        emojis.tooltipView().findViewById(R.id.do_not_like).performClick();
        assertEquals(Tooltip.State.DISMISSED, emojis.getState());
        assertEquals("Tooltip: DISLIKE", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
