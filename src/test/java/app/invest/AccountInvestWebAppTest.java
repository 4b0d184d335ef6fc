/*
 * Opens the discover web app from the fundamentals tool link, posts an invest action from the
 * page, and follows the account choice into IAInvestActivity. openInvest starts the server's web
 * apps, registers their urls, logs in, drains the activities the login started, and builds the
 * discover screen. The tests then check the invest page's url parameters, that cancelling the
 * account sheet opens nothing, and that an account change made elsewhere opens the page with the
 * posted model. Every screen built is kept so closeScreens can tear it down.
 */
package app.invest;

import static atws.activity.webdrv.WebAppPages.loadedUrl;
import static atws.activity.webdrv.WebAppPages.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.app.R;
import atws.impact.explore.DiscoverActivity;
import atws.impact.explore.iainvest.IAInvestActivity;
import atws.shared.account.oe2.Oe2AccountBottomSheetDialogFragment;
import atws.shared.persistent.AppSettings;
import atws.shared.util.MobileTool;
import atws.shared.web.WebAppDataHolder;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;
import webdrv.RestWebAppType;
import webdrv.WebApps;

public class AccountInvestWebAppTest extends SessionTestBase {
    /**
     * Each activity controller the test builds, so closeScreens can pause, stop and destroy it
     * afterwards.
     */
    private final List<ActivityController<?>> m_screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : m_screens) {
            screen.pause().stop().destroy();
        }
        // Registering null clears these urls from the static WebApps map so later tests start
        // without them; each register call also runs the listeners.
        WebApps.register(RestWebAppType.FUNDAMENTALS, null);
        WebApps.register(RestWebAppType.DISCOVER, null);
    }

    /**
     * The invest web app's page, as the fundamentals tool's discover link opens it.
     */
    private DiscoverActivity.DiscoverFragment openInvest() throws Exception {
        // Starts the server's web apps; the returned base url feeds both the settings and the
        // registered web app urls.
        String webApps = server.startWebApps(0);
        AppSettings.instance.setBaseUrl("WEBAPPS", webApps);
        WebApps.register(RestWebAppType.FUNDAMENTALS, webApps + "/fundamentals");
        WebApps.register(RestWebAppType.DISCOVER, webApps + "/discover");
        // Declares the WebView feature on the shadow package manager, so the app sees WebView as
        // available.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        // Empties the started-activity queue, so the next intents read come from the tool link and
        // the invest flow rather than the login.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the login started
        }
        ActivityController<Activity> from = Robolectric.buildActivity(Activity.class).setup();
        m_screens.add(from);
        // Asserts that open returns null; the intent the source screen started is read next.
        assertNull(MobileTool.FUNDAMENTALS.open(from.get(), Uri.parse("tws://fundamentals/discover?container_id=ideas"), new MobileTool.ToolContext() {
            @Override
            public List<String> getDisplayRules() {
                return List.of();
            }

            @Override
            public String getTitle() {
                return "Discover";
            }
        }));
        // Builds the discover screen from the intent the source activity started, so the link's
        // path and query reach it.
        ActivityController<DiscoverActivity> screen = Robolectric.buildActivity(DiscoverActivity.class, shadowOf(from.get()).getNextStartedActivity()).setup();
        m_screens.add(screen);
        assertEquals("Discover", ((TextView) screen.get().findViewById(R.id.toolbar_title)).getText().toString());
        return screen.get().fragment();
    }

    private static Oe2AccountBottomSheetDialogFragment accountSheet(DiscoverActivity.DiscoverFragment page) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so the posted invest action has shown the account sheet; findFragmentByTag
        // gives null when no sheet is showing.
        return (Oe2AccountBottomSheetDialogFragment) page.requireActivity().getSupportFragmentManager().findFragmentByTag(Oe2AccountBottomSheetDialogFragment.TAG);
    }

    @Test
    public void investPicksTheAccountThenOpensTheInvestPageWithModelAccountAndTheme() throws Exception {
        DiscoverActivity.DiscoverFragment page = openInvest();
        // The link's discover path and container_id query end up in the loaded url.
        assertTrue(loadedUrl(page), loadedUrl(page).endsWith("/webapps/discover?container_id=ideas"));
        // A real HTTP request to the loaded url must return 200.
        java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(loadedUrl(page)).openConnection();
        assertEquals("the stand-in server serves the page", 200, served.getResponseCode());
        served.disconnect();
        // Posts the page's invest message as the web app would; the test expects it to open the
        // account sheet.
        post(page, "{\"command\":\"action\",\"action\":\"invest\",\"data\":{\"model\":\"growth\"}}");

        Oe2AccountBottomSheetDialogFragment sheet = accountSheet(page);
        ViewGroup accounts = sheet.requireView().findViewById(R.id.actions_list);
        TextView alice = (TextView) accounts.getChildAt(0);
        // The first row is the logged-in account, marked with a check.
        assertEquals("U1234567 ✓", alice.getText().toString());
        alice.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing the account starts IAInvestActivity, whose web app url must carry the action,
        // model, account and theme.
        Intent invest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IAInvestActivity.class.getName(), invest.getComponent().getClassName());
        ActivityController<IAInvestActivity> screen = Robolectric.buildActivity(IAInvestActivity.class, invest).setup();
        m_screens.add(screen);
        Uri url = Uri.parse(loadedUrl(screen.get().webAppFragment()));
        assertEquals("IMPACT_INVEST", url.getQueryParameter("action"));
        assertEquals("growth", url.getQueryParameter("model"));
        assertEquals("U1234567", url.getQueryParameter("accountId"));
        assertEquals("light", url.getQueryParameter("theme"));
    }

    @Test
    public void aCancelledChooserOpensNothingAndAnAccountChangeOpensThePage() throws Exception {
        DiscoverActivity.DiscoverFragment page = openInvest();
        post(page, "{\"command\":\"action\",\"action\":\"invest\",\"data\":{\"model\":\"income\"}}");
        Oe2AccountBottomSheetDialogFragment sheet = accountSheet(page);
        assertNotNull(sheet);
        // Cancelling the dialog must start no activity.
        sheet.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the account chosen elsewhere (the account drawer) while the page is shown
        AppContext.instance().setAccount(AppContext.instance().currentAccount(), true);
        shadowOf(Looper.getMainLooper()).idle();
        Intent invest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IAInvestActivity.class.getName(), invest.getComponent().getClassName());
        // The extra holds the web app data, and its SSO action keeps the model posted before the
        // cancel.
        WebAppDataHolder data = invest.getParcelableExtra("atws.activity.webapp.url.data");
        assertEquals("income", data.ssoAction().getParams().get("model"));
    }
}
