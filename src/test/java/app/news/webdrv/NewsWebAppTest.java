/*
 * Logs alice in, opens the portfolio news tool through its deep link, and checks how the native
 * screen reacts to messages from the web page. openPortfolioNews waits for the session, opens the
 * tool from a login screen, and builds the NewsActivity from the intent that screen started. It
 * keeps that controller in m_screen so closeScreen can tear it down after the test. The test posts
 * page messages with post, some built by header, and reads the reply with lastSent. Between
 * messages it checks the toolbar views and the NewsSubscription's pending title and ids.
 */
package app.news.webdrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.login.LoginActivity;
import atws.activity.webdrv.restapiwebapp.news2.NewsActivity;
import atws.activity.webdrv.restapiwebapp.news2.NewsFragment;
import atws.app.R;
import atws.shared.persistent.AppSettings;
import atws.shared.util.MobileTool;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

import static atws.activity.webdrv.WebAppPages.lastSent;
import static atws.activity.webdrv.WebAppPages.loadedUrl;
import static atws.activity.webdrv.WebAppPages.post;

public class NewsWebAppTest extends SessionTestBase {
    private ActivityController<NewsActivity> m_screen;

    @After
    public void closeScreen() {
        // m_screen is still null if openPortfolioNews failed before building the screen, so
        // teardown runs the lifecycle only on a screen that exists.
        if (m_screen != null) {
            m_screen.pause().stop().destroy();
        }
    }

    /**
     * The portfolio news tool, as its deep link opens it.
     */
    private NewsFragment openPortfolioNews() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        // The tool is opened only after both a logged-in session and a current account are
        // present.
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // open must return null. The tool's screen shows up only as the login activity's next
        // started intent. The ToolContext gives no display rules and the title "ptn".
        assertNull(MobileTool.getMobileToolByToolId("ptn").open(login, Uri.parse("tws://ptn"), new MobileTool.ToolContext() {
            @Override
            public List<String> getDisplayRules() {
                return Collections.emptyList();
            }

            @Override
            public String getTitle() {
                return "ptn";
            }
        }));
        // The NewsActivity is built from the very intent the deep link started, so it gets that
        // intent's extras.
        m_screen = Robolectric.buildActivity(NewsActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return m_screen.get().fragment();
    }

    /**
     * Builds a native_header action as the page sends it, with type filling both "type" and
     * "message". For example, header("button_added", "share", "") yields event button_added, type
     * share, message share, and data "".
     */
    private static String header(String event, String type, String data) {
        return "{\"command\":\"action\",\"action\":\"native_header\",\"data\":{\"event\":\"" + event + "\",\"type\":\"" + type
                + "\",\"message\":\"" + type + "\",\"data\":\"" + data + "\"}}";
    }

    @Test
    public void portfolioNewsLoadsWithTheLanguagePairTakesTheHeaderSavesOpensFeedbackAndCloses() throws Exception {
        // The web apps server's URL becomes the WEBAPPS base and the language is set to de. The
        // loaded URL then carries lang=de%2Cen, which is de then en with the comma URL-encoded.
        String base = server.startWebApps(0);
        AppSettings.instance.setBaseUrl("WEBAPPS", base);
        AppSettings.instance.setLanguage("de");
        NewsFragment page = openPortfolioNews();
        NewsFragment.NewsSubscription news = page.getSubscription();
        assertEquals(base + "/news#/feeds/portfolio?lang=de%2Cen&searchable=true", loadedUrl(page));

        // back_button_set with type Article and data close stores Article as the pending title and
        // turns the nav into ✕. button_added adds a toolbar button whose click sends header_click
        // of type share.
        post(page, header("back_button_set", "Article", "close"));
        post(page, header("button_added", "share", ""));
        assertEquals("Article", news.pendingTitle);
        ViewGroup buttons = m_screen.get().findViewById(R.id.toolbar_web_buttons);
        assertEquals("share", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        assertTrue(lastSent(page), lastSent(page).contains("\"command\":\"header_click\",\"type\":\"share\""));
        TextView close = m_screen.get().findViewById(R.id.toolbar_nav);
        assertEquals("✕", close.getText().toString());

        // While a title is pending, the nav click sends the page a back event of type Article
        // instead of finishing the activity.
        close.performClick();
        assertTrue(lastSent(page), lastSent(page).contains("\"type\":\"Article\""));
        assertFalse("back went to the page's back button", m_screen.get().isFinishing());

        // Only a successful save clears the pending title and brings back the ← arrow. The page's
        // added buttons stay until buttons_removed empties the toolbar.
        post(page, "{\"command\":\"action\",\"action\":\"save\",\"data\":{\"success\":false}}");
        assertEquals("a failed save keeps the back button", "Article", news.pendingTitle);
        post(page, "{\"command\":\"action\",\"action\":\"save\",\"data\":{\"success\":true}}");
        assertNull(news.pendingTitle);
        assertEquals("←", close.getText().toString());
        assertTrue("the page's own buttons stay", news.hasPendingIds());
        post(page, header("buttons_removed", "", ""));
        assertEquals(0, buttons.getChildCount());

        // COD_OPEN_FEEDBACK starts a SENDTO intent, which is read from the application's started
        // activities.
        post(page, "{\"command\":\"native_command\",\"cmd\":\"COD_OPEN_FEEDBACK\"}");
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());

        // A close command finishes the activity because the tool's screen is not the navigation
        // root.
        post(page, "{\"command\":\"close\"}");
        assertTrue("the tool's screen is not the navigation root: close closes it", m_screen.get().isFinishing());
    }
}
