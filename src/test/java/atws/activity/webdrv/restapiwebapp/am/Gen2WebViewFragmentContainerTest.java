/*
 * Tests the in-app SSO browser that BrowserLauncher.openSso starts for ACCOUNT_SETTINGS, checking
 * when the screen keeps its Gen2WebViewFragment and when it builds a new one that loads the SSO
 * address again. open() logs in, sets up a plain screen, starts the browser from the intent that
 * openSso produced and waits for the page's web view. Both tests begin with open(), and
 * closeScreen tears down the two controllers it sets.
 */
package atws.activity.webdrv.restapiwebapp.am;

import static atws.activity.webdrv.WebAppPages.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.webdrv.WebDrivenFragmentActivity;
import browser.BrowserLauncher;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;
import ssoserver.SsoAction;
import ssoserver.SsoActionBrowserType;

public class Gen2WebViewFragmentContainerTest extends SessionTestBase {
    private ActivityController<Activity> m_from;
    /**
     * Controller of the browser screen, built from the intent that openSso queued.
     */
    private ActivityController<WebDrivenFragmentActivity> m_screen;

    @After
    public void closeScreen() {
        // The browser is destroyed before the screen it was opened from, the reverse of the order
        // they were created in.
        m_screen.pause().stop().destroy();
        m_from.pause().stop().destroy();
    }

    /**
     * The app's browser on an SSO page, as the app opens it.
     */
    private WebDrivenFragmentActivity open() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        // Drains the intents queued by earlier screens, so the read after openSso returns the
        // browser's own intent.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started before
        }
        m_from = Robolectric.buildActivity(Activity.class).setup(); // the screen on top
        BrowserLauncher.openSso(SsoAction.ACCOUNT_SETTINGS, SsoActionBrowserType.INTERNAL);
        m_screen = Robolectric.buildActivity(WebDrivenFragmentActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        WebDrivenFragmentActivity browser = m_screen.get();
        await(() -> browser.webAppFragment() != null && browser.webAppFragment().webView() != null);
        // The SSO action travels as the "action" query parameter of the loaded address.
        assertEquals("ACCOUNT_SETTINGS", Uri.parse(loadedUrl(browser.webAppFragment())).getQueryParameter("action"));
        return browser;
    }

    @Test
    public void aStoppedPageRunsItsSsoAgainInTheContainerOnBack() throws Exception {
        WebDrivenFragmentActivity browser = open();
        Gen2WebViewFragment first = browser.webAppFragment();
        // A full stop and restart; the first page must survive this cycle on its own.
        m_screen.pause().stop().start().resume();
        await(() -> true);
        assertSame("a resume alone keeps the page", first, browser.webAppFragment());

        browser.onBackPressed();
        // A back press on a page that was stopped replaces the fragment instead of closing the
        // screen. The wait ends when the new page has a web view.
        await(() -> browser.webAppFragment() != first && browser.webAppFragment().webView() != null);
        assertFalse("the container restarts SSO in place", browser.isFinishing());
        assertEquals("ACCOUNT_SETTINGS", Uri.parse(loadedUrl(browser.webAppFragment())).getQueryParameter("action"));
    }

    @Test
    public void afterTheSessionDropsTheNextResumeRestartsSso() throws Exception {
        WebDrivenFragmentActivity browser = open();
        Gen2WebViewFragment first = browser.webAppFragment();

        // Simulates the session dropping through the client's disconnect callback.
        AppClient.getInstance().onDisconnected(new com.connection.connect.DisconnectError("farm1", "dropped", false));
        // Once the session has dropped, a pause and resume without a stop are enough to bring up a
        // new page.
        m_screen.pause();
        m_screen.resume();
        await(() -> browser.webAppFragment() != first && browser.webAppFragment().webView() != null);
        assertNotSame(first, browser.webAppFragment());
        assertEquals("ACCOUNT_SETTINGS", Uri.parse(loadedUrl(browser.webAppFragment())).getQueryParameter("action"));
    }
}
