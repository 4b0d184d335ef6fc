package atws.activity.webdrv.restapiwebapp.markets;

import static atws.activity.webdrv.WebAppPages.lastSent;
import static atws.activity.webdrv.WebAppPages.loadedUrl;
import static atws.activity.webdrv.WebAppPages.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import activity.ActivityTracker;
import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.persistent.AppSettings;
import atws.shared.ui.tooltip.TooltipType;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

public class MarketsWebAppTest extends SessionTestBase {
    private ActivityController<?> m_screen;

    @After
    public void closeScreen() {
        m_screen.pause().stop().destroy();
    }

    private void logIn() throws Exception {
        AppSettings.instance.setBaseUrl("WEBAPPS", server.startWebApps(0));
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
    }

    private static MarketsWebAppFragment markets(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof MarketsWebAppContainerFragment) {
                return (MarketsWebAppFragment) fragment.getChildFragmentManager().getFragments().get(0);
            }
        }
        throw new AssertionError("no markets page");
    }

    private static PageConfigContext<?> customize(MarketsWebAppFragment page) {
        return page.configItemsList().stream().filter(item -> "MarketsSettings".equals(item.key())).findFirst().orElse(null);
    }

    @Test
    public void theMarketsToolOpensThePageWhoseMenuCustomizesItInThePage() throws Exception {
        logIn();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityTracker.getActivityClasses().getMarketsActivityClass());
        ActivityController<MarketsWebAppActivity> screen = Robolectric.buildActivity(MarketsWebAppActivity.class, intent).setup();
        m_screen = screen;
        shadowOf(Looper.getMainLooper()).idle();
        MarketsWebAppFragment page = markets(screen.get().getSupportFragmentManager().getFragments());
        assertTrue(loadedUrl(page), loadedUrl(page).endsWith("/webapps/markets?acctId=U1234567"));
        java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(loadedUrl(page)).openConnection();
        assertEquals("the stand-in server serves the page", 200, served.getResponseCode());
        served.disconnect();

        customize(page).run();
        assertFalse("the menu waits for the page", page.subscription().configMenuController().isOpen());
        shadowOf(page.webView()).getWebViewClient().onPageFinished(page.webView(), loadedUrl(page));
        customize(page).run();
        assertTrue(page.subscription().configMenuController().isOpen());
        assertTrue(lastSent(page), lastSent(page).contains("open_config_markets_general"));
        assertEquals("an open menu offers no customize item", null, customize(page));

        post(page, "{\"command\":\"title\",\"title\":\"Edit markets\"}");
        assertEquals("Edit markets", page.getTitle());

        assertTrue("back closes the menu", page.onBackPressed());
        assertFalse(page.subscription().configMenuController().isOpen());
        assertTrue(lastSent(page), lastSent(page).contains("close_config"));
        assertEquals("Markets", page.getTitle());
    }

    @Test
    public void asTheMainScreensPageTheMarketsShowTheirTooltipOnce() throws Exception {
        logIn();
        atws.shared.ui.tooltip.TooltipFactory.init();
        atws.shared.ui.tooltip.TooltipFactory.markShown(TooltipType.ACCOUNT_MENU_INTRODUCTION.name()); // the main screen's own
        assertTrue(TooltipType.MARKETS_PAGE.shouldBeShown());
        ActivityController<RootContainerActivity> screen = Robolectric.buildActivity(RootContainerActivity.class,
                new Intent().putExtra("atws.root.fragment", MarketsWebAppContainerFragment.class)).setup();
        m_screen = screen;
        shadowOf(Looper.getMainLooper()).idle();
        MarketsWebAppFragment page = markets(screen.get().getSupportFragmentManager().getFragments());
        assertTrue(page.isNavigationRoot());
        assertFalse("shown once a run", TooltipType.MARKETS_PAGE.shouldBeShown());
        java.lang.reflect.Field field = MarketsWebAppFragment.class.getDeclaredField("m_marketsTooltip");
        field.setAccessible(true);
        atws.shared.ui.tooltip.Tooltip tooltip = (atws.shared.ui.tooltip.Tooltip) field.get(page);
        assertEquals(atws.shared.ui.tooltip.Tooltip.State.SHOWING, tooltip.getState());
        assertEquals("Customize the markets page from its menu.",
                ((android.widget.TextView) tooltip.getView().findViewById(atws.app.R.id.tooltip_text)).getText().toString());
        screen.pause();
        assertEquals("the pause dismisses it", atws.shared.ui.tooltip.Tooltip.State.DISMISSED, tooltip.getState());
        screen.resume();
    }
}
