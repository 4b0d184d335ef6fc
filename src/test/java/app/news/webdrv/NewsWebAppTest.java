package app.news.webdrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.activity.webdrv.restapiwebapp.news2.BaseNewsFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.AppSettings;
import atws.shared.ui.TwsToolbar;
import atws.shared.web.WebAppDataHolder;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

import static atws.activity.webdrv.WebAppPages.lastSent;
import static atws.activity.webdrv.WebAppPages.loadedUrl;
import static atws.activity.webdrv.WebAppPages.post;

public class NewsWebAppTest extends SessionTestBase {
    private ActivityController<RootContainerActivity> m_screen;

    /**
     * The news page as the main screen's page.
     */
    public static class NewsPage extends BaseNewsFragment<NewsApp> implements RootContainerActivity.RootFragment {
        @Override
        public NewsApp newSubscriptionInstance(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
            return new NewsApp(key, data);
        }

        @Override
        public String getTitle() {
            return "News";
        }
    }

    public static class NewsApp extends NewsWebSubscription {
        NewsApp(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
            super(key, data);
        }
    }

    @After
    public void closeScreen() {
        if (m_screen != null) {
            m_screen.pause().stop().destroy();
        }
    }

    private NewsPage openNews(String path) throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        Intent intent = new Intent().putExtra("atws.root.fragment", NewsPage.class)
                .putExtra("atws.activity.webapp.url.data", new WebAppDataHolder().setPath(path));
        m_screen = Robolectric.buildActivity(RootContainerActivity.class, intent).setup();
        return (NewsPage) m_screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewsPage).findFirst().get();
    }

    private static String header(String event, String type, String data) {
        return "{\"command\":\"action\",\"action\":\"native_header\",\"data\":{\"event\":\"" + event + "\",\"type\":\"" + type
                + "\",\"message\":\"" + type + "\",\"data\":\"" + data + "\"}}";
    }

    @Test
    public void newsLoadsWithTheLanguagePairTakesTheHeaderAndSavesAndOpensFeedback() throws Exception {
        String base = server.startWebApps(0);
        AppSettings.instance.setBaseUrl("WEBAPPS", base);
        AppSettings.instance.setLanguage("de");
        NewsPage page = openNews("article/42");
        NewsApp news = page.getSubscription();
        assertEquals(base + "/news#/article/42?lang=de%2Cen&searchable=true", loadedUrl(page));

        post(page, header("back_button_set", "Article", "close"));
        post(page, header("button_added", "share", ""));
        assertEquals("Article", news.pendingTitle);
        assertTrue(news.headerButtons().containsKey("share"));
        assertEquals(TwsToolbar.NavDefaultDrawable.CLOSE, news.navigationIcon());
        assertEquals("✕", ((TextView) m_screen.get().findViewById(R.id.toolbar_nav)).getText().toString());

        assertTrue("back goes to the page's back button", page.onBackPressed());
        assertTrue(lastSent(page), lastSent(page).contains("\"type\":\"Article\""));

        post(page, "{\"command\":\"action\",\"action\":\"save\",\"data\":{\"success\":false}}");
        assertEquals("a failed save keeps the back button", "Article", news.pendingTitle);
        post(page, "{\"command\":\"action\",\"action\":\"save\",\"data\":{\"success\":true}}");
        assertNull(news.pendingTitle);
        assertEquals(TwsToolbar.NavDefaultDrawable.BACK, news.navigationIcon());
        assertTrue("the page's own buttons stay", news.hasPendingIds());
        post(page, header("buttons_removed", "", ""));
        assertFalse(news.headerButtons().containsKey("share"));

        post(page, "{\"command\":\"native_command\",\"cmd\":\"COD_OPEN_FEEDBACK\"}");
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
    }

    @Test
    public void closeOnTheRootPageGoesToTheStartAndElsewhereClosesTheScreen() throws Exception {
        AppSettings.instance.setBaseUrl("WEBAPPS", server.startWebApps(0));
        NewsPage page = openNews("");
        String start = loadedUrl(page);
        page.loadUrl(start + "story/7");
        post(page, "{\"command\":\"close\"}");
        assertEquals(start, loadedUrl(page));
        assertFalse(m_screen.get().isFinishing());

        NewsApp other = new NewsApp(new BaseSubscription.SubscriptionContext("other"), new WebAppDataHolder());
        other.finishWebApp(m_screen.get());
        assertTrue("a page without the news screen part closes its screen", m_screen.get().isFinishing());
    }
}
