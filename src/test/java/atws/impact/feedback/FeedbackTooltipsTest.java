/*
 * A single Robolectric test of the tooltips on the main screen's feedback icon. The first time the
 * icon shows, a tooltip points at it, and the tooltip must survive a rebuild of the screen. Its
 * button, and the emoji tooltip opened from the icon, each close the tooltip and start a send-to
 * form whose text names the source and, for the emoji, the rating. After the screen is reopened
 * the tooltip must not show again. Tooltips are located by searching every window root for a view
 * id, because they sit in their own windows outside the activity's views.
 */
package atws.impact.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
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
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

public class FeedbackTooltipsTest extends SessionTestBase {
    private ActivityController<RootContainerActivity> m_screen;

    @After
    public void closeScreen() {
        if (m_screen != null) {
            m_screen.pause().stop().destroy();
        }
    }

    private RootContainerActivity openMain() throws Exception {
        // Login happens only when no session exists yet, because the test calls openMain a second
        // time within the same session.
        if (!AppContext.instance().isLoggedIn()) {
            AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        }
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        // The main screen is built hosting the quotes fragment, which the extra selects.
        m_screen = Robolectric.buildActivity(RootContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(), RootContainerActivity.class)
                .putExtra("atws.root.fragment", QuotesFragment.class)).setup();
        RootContainerActivity main = m_screen.get();
        // Drains the intents started while the screen was set up, so later reads return only what
        // the test's clicks start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started before
        }
        return main;
    }

    /**
     * The window on the screen that holds the view, if any.
     */
    private static View shownWindowWith(int viewId) {
        // Walks every root view that the window manager currently holds and returns the first one
        // containing the id. It returns null when no window has that id, which the test uses to
        // assert that a tooltip has closed.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.findViewById(viewId) != null) {
                return root;
            }
        }
        return null;
    }

    @Test
    public void theMainScreensFeedbackButtonOffersTheTooltipsThatOpenTheFeedbackForm() throws Exception {
        // The account menu tooltip is marked as shown beforehand, so it does not appear as well.
        atws.shared.ui.tooltip.TooltipFactory.markShown(atws.shared.ui.tooltip.TooltipType.ACCOUNT_MENU_INTRODUCTION.name()); // the main screen's own
        RootContainerActivity main = openMain();

        // the first time the button shows, the tooltip points at it; it stays through a rebuild
        assertEquals(View.VISIBLE, main.findViewById(R.id.impact_feedback_icon).getVisibility());
        // The tooltip window is the one holding the primary button.
        View tooltip = shownWindowWith(R.id.primary_button);
        assertEquals("Tell us what you think of ATWS", ((TextView) tooltip.findViewById(R.id.title)).getText().toString());
        // The recreated activity is a new instance, so main has to be read again; the tooltip is
        // then searched for anew.
        m_screen.recreate();
        main = m_screen.get();
        tooltip = shownWindowWith(R.id.primary_button);
        // give feedback closes it and opens the form
        tooltip.findViewById(R.id.primary_button).performClick();
        // The button closes the tooltip window before the form is checked.
        assertNull(shownWindowWith(R.id.primary_button));
        Intent form = shadowOf(main).getNextStartedActivity();
        // The form is a send-to intent whose text names its source, here the tooltip.
        assertEquals(Intent.ACTION_SENDTO, form.getAction());
        assertEquals("Tooltip", form.getStringExtra(Intent.EXTRA_TEXT));

        // the emoji tooltip: the icon picked is the form's rating
        main.findViewById(R.id.impact_feedback_icon).performClick();
        // The icon click shows the emoji tooltip; picking the dislike icon closes it.
        shownWindowWith(R.id.do_not_like).findViewById(R.id.do_not_like).performClick();
        assertNull(shownWindowWith(R.id.do_not_like));
        // The picked icon is appended to the source as the rating, so dislike gives "Tooltip:
        // DISLIKE".
        assertEquals("Tooltip: DISLIKE", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // the tooltip shows once
        m_screen.pause().stop().destroy();
        // Reopening the main screen reuses the current session, so openMain skips the login this
        // time.
        openMain();
        // The shown-once state outlives the destroyed screen, so no tooltip appears on the new
        // one.
        assertNull(shownWindowWith(R.id.primary_button));
    }
}
