/*
 * Checks deep-link tools found by id in MobileTool, and the read/write request path of
 * RoRwSwitchLogic, against the session server of SessionTestBase. open returns null when the tool
 * ran, and otherwise a message to show. Before login it asks to log in; after login the tools
 * start the mail, contract search or news screens, an unsupported id names itself, and
 * relogin_live leads to a second session. A request with no SSO action runs at once, while one
 * needing trading permission opens the login screen and runs only once the login is done.
 */
package atws.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.connection.connect.ConnectionType;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.login.LoginActivity;
import atws.activity.selectcontract.ContractSearchActivity;
import atws.activity.webdrv.restapiwebapp.news2.NewsActivity;
import atws.shared.activity.base.RoRwSwitchLogic;
import control.AppContext;
import login.Credentials;
import ssoserver.SsoAction;

public class MobileToolTest extends SessionTestBase {
    /**
     * Satisfies the interface that open needs with no display rules and a fixed title.
     */
    private final MobileTool.ToolContext m_context = new MobileTool.ToolContext() {
        @Override
        public List<String> getDisplayRules() {
            return Collections.emptyList();
        }

        @Override
        public String getTitle() {
            return "test";
        }
    };

    private void logIn() throws InterruptedException {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        // beginLogin returns before the session is up, so the helper waits until the app context
        // reports it logged in.
        await(() -> AppContext.instance().isLoggedIn());
    }

    private String open(Activity activity, String toolId) {
        // The query q=1 rides in the URI; the feedback tool puts it into the mail text, as checked
        // below.
        return MobileTool.getMobileToolByToolId(toolId).open(activity, Uri.parse("tws://" + toolId + "?q=1"), m_context);
    }

    @Test
    public void deepLinkOpensItsToolOrTheUnavailableAnswer() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Log in first.", open(activity, "fbk"));
        // An unknown id gives null from the lookup, so open() in this class would throw a
        // NullPointerException on it.
        assertNull(MobileTool.getMobileToolByToolId("nope"));

        logIn();
        assertNull(open(activity, "fbk"));
        // getNextStartedActivity takes the intent off the shadow's queue, so each check sees what
        // the open just before started.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("q=1", mail.getStringExtra(Intent.EXTRA_TEXT));

        assertNull(open(activity, "csrch"));
        assertEquals(ContractSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the shipped data's alice has the web apps: on a device with a web view the news tool opens the news
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        assertNull(open(activity, "news"));
        assertEquals(NewsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("The tool physdel is not supported.", open(activity, "physdel"));
        assertNull(open(activity, "relogin_live"));
        // The relogin shows as a second server session, and the app must end up logged in again.
        await(() -> server.sessions() == 2 && AppContext.instance().isLoggedIn());
    }

    @Test
    public void readWriteRequestRunsAtOnceOrAfterTheLogin() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        boolean[] ran = new boolean[1];

        // With a null action the request runs at once and false is returned; with an action the
        // login screen is started and true is returned.
        assertFalse(RoRwSwitchLogic.startOrProceed(activity, null, context -> ran[0] = true, null, null));
        assertTrue(ran[0]);

        ran[0] = false;
        assertTrue(RoRwSwitchLogic.startOrProceed(activity, SsoAction.TA_TRADE_PERM, context -> ran[0] = true, null, null));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Starting the login alone does not run the waiting request.
        assertFalse(ran[0]);
        logIn();
        // The session is flagged logged in on the connection's thread; the client's onLoggedIn, which runs the
        // waiting request, comes after it on the main thread.
        await(() -> ran[0]);
    }
}
