/*
 * Runs the markets web app screen after pointing the WEBAPPS base URL at the test base's web app
 * server and logging in. The first test follows the markets tooltip and the ⋮ menu. The customize
 * item opens the page's config menu only after the page has finished loading. Opening and closing
 * that menu sends commands to the page, and a title message from the page renames the toolbar. The
 * second test checks that the same page fragment shows in the screen that a recreate rebuilds.
 * Messages in both directions go through WebAppPages, which reads the web view's last evaluated
 * script and calls its bridge.
 */
package atws.activity.webdrv.restapiwebapp.markets;

import static atws.activity.webdrv.WebAppPages.lastSent;
import static atws.activity.webdrv.WebAppPages.loadedUrl;
import static atws.activity.webdrv.WebAppPages.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import activity.ActivityTracker;
import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.app.R;
import atws.shared.persistent.AppSettings;
import atws.shared.ui.tooltip.TooltipType;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

public class MarketsWebAppTest extends SessionTestBase {
    /**
     * Each test sets this, so the teardown can close whichever screen that test built.
     */
    private ActivityController<?> m_screen;

    @After
    public void closeScreen() {
        m_screen.pause().stop().destroy();
    }

    private void logIn() throws Exception {
        // Set before login; the page's loaded address later points at this server.
        AppSettings.instance.setBaseUrl("WEBAPPS", server.startWebApps(0));
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
    }

    /**
     * Returns the first child fragment of the markets container among the given fragments; if
     * there is no container, the test fails.
     */
    private static MarketsWebAppFragment markets(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof MarketsWebAppContainerFragment) {
                return (MarketsWebAppFragment) fragment.getChildFragmentManager().getFragments().get(0);
            }
        }
        throw new AssertionError("no markets page");
    }

    /**
     * Taps the screen's ⋮, then the menu's row of that title, if the menu has it.
     */
    private static boolean tapMenu(Activity screen, String title) {
        // Each call opens a fresh menu dialog and reads it through ShadowDialog.getLatestDialog.
        screen.findViewById(R.id.vertical_ellipsis_icon_id).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.page_items_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView row = items.getChildAt(i).findViewById(R.id.item_title);
            if (row != null && title.equals(row.getText().toString())) {
                items.getChildAt(i).performClick();
                return true;
            }
        }
        // When the row is absent, the dialog is dismissed so it does not stay open over the next
        // tap.
        ShadowDialog.getLatestDialog().dismiss();
        return false;
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void theMarketsToolsScreenShowsItsTooltipAtTheEllipsisWhoseMenuCustomizesThePage() throws Exception {
        logIn();
        // Initialising the tooltips makes MARKETS_PAGE due for this run.
        atws.shared.ui.tooltip.TooltipFactory.init();
        assertTrue(TooltipType.MARKETS_PAGE.shouldBeShown());
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityTracker.getActivityClasses().getMarketsActivityClass());
        ActivityController<MarketsWebAppActivity> screen = Robolectric.buildActivity(MarketsWebAppActivity.class, intent).setup();
        m_screen = screen;
        // Runs what setup posted to the main looper before the page is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        MarketsWebAppActivity markets = screen.get();
        MarketsWebAppFragment page = markets(markets.getSupportFragmentManager().getFragments());
        assertTrue(loadedUrl(page), loadedUrl(page).endsWith("/webapps/markets?acctId=U1234567"));
        // Opens a real HTTP connection to the loaded address to show that the server answers it.
        java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(loadedUrl(page)).openConnection();
        assertEquals("the stand-in server serves the page", 200, served.getResponseCode());
        served.disconnect();
        assertEquals("Markets", title(markets));
        View ellipsis = markets.findViewById(R.id.vertical_ellipsis_icon_id);
        assertEquals(View.VISIBLE, ellipsis.getVisibility());

        // the tooltip shows once a run, at the ⋮, and hides when the menu opens
        assertFalse("shown once a run", TooltipType.MARKETS_PAGE.shouldBeShown());
        // The tooltip is a private field of the page, so it is read through reflection.
        java.lang.reflect.Field field = MarketsWebAppFragment.class.getDeclaredField("m_marketsTooltip");
        field.setAccessible(true);
        atws.shared.ui.tooltip.Tooltip tooltip = (atws.shared.ui.tooltip.Tooltip) field.get(page);
        assertEquals(atws.shared.ui.tooltip.Tooltip.State.SHOWING, tooltip.getState());
        assertEquals("Customize the markets page from its menu.",
                ((TextView) tooltip.getView().findViewById(R.id.tooltip_text)).getText().toString());

        // The first tap hides the tooltip, but the menu stays shut because the page has not yet
        // reported that it finished loading.
        assertTrue(tapMenu(markets, "Customize markets"));
        assertFalse(tooltip.getState() == atws.shared.ui.tooltip.Tooltip.State.SHOWING);
        assertFalse("the menu waits for the page", page.subscription().configMenuController().isOpen());
        // Calling onPageFinished directly marks the page as loaded; after that, the same menu item
        // opens the menu.
        shadowOf(page.webView()).getWebViewClient().onPageFinished(page.webView(), loadedUrl(page));
        assertTrue(tapMenu(markets, "Customize markets"));
        assertTrue(page.subscription().configMenuController().isOpen());
        assertTrue(lastSent(page), lastSent(page).contains("open_config_markets_general"));
        // While the menu is open the item is gone, so tapMenu dismisses the dialog and returns
        // false.
        assertFalse("an open menu offers no customize item", tapMenu(markets, "Customize markets"));

        // A title command from the page's script replaces the toolbar title.
        post(page, "{\"command\":\"title\",\"title\":\"Edit markets\"}");
        assertEquals("Edit markets", title(markets));

        // While the menu is open, the navigation button closes it instead of leaving the screen
        // and sends close_config to the page; the title goes back to Markets once the looper runs.
        markets.getTwsToolbar().getNavigationView().performClick();
        assertFalse("the navigation button closes the menu", page.subscription().configMenuController().isOpen());
        assertTrue(lastSent(page), lastSent(page).contains("close_config"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Markets", title(markets));
        assertFalse(markets.isFinishing());
        // Pausing dismisses the tooltip; the resume afterwards leaves the screen resumed for the
        // teardown's pause, stop and destroy.
        screen.pause();
        assertEquals("the pause dismisses the tooltip", atws.shared.ui.tooltip.Tooltip.State.DISMISSED, tooltip.getState());
        screen.resume();
    }

    @Test
    public void theMarketsPageShowsAgainAfterARotation() throws Exception {
        logIn();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityTracker.getActivityClasses().getMarketsActivityClass());
        ActivityController<MarketsWebAppActivity> screen = Robolectric.buildActivity(MarketsWebAppActivity.class, intent).setup();
        m_screen = screen;
        MarketsWebAppFragment page = markets(screen.get().getSupportFragmentManager().getFragments());
        // recreate rebuilds the activity; the old page must be the one found in the new screen,
        // and its view must be attached to a parent.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the kept page shows in the new screen", page == markets(screen.get().getSupportFragmentManager().getFragments()) && page.getView().getParent() != null);
    }
}
