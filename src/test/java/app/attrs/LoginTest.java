/*
 * Drives logins against the loopback trading server that SessionTestBase starts, either directly
 * through AppClient.beginLogin or through the login screen's fields and button. The tests check
 * the logged-in state, account, farm and storage, the text shown for a wrong password, a single
 * session after a failed then a correct attempt, the user remembered after a restart, and
 * redirection to a second farm. Each test waits with await, which runs the main looper until its
 * condition holds.
 */
package app.attrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.connection.connect.ConnectionType;

import activity.ActivityTracker;
import atws.activity.login.LoginActivity;
import atws.app.R;
import atws.shared.persistent.KnownUsersPersistentStorage;
import atws.shared.persistent.SharedPersistentStorage;
import atws.shared.persistent.UserPersistentStorage;
import control.AppContext;
import login.Credentials;
import login.LoginData;

public class LoginTest extends SessionTestBase {

    private static AppClient client() {
        return AppClient.getInstance();
    }

    /**
     * Fills the user and password fields and clicks login as a user would; the result arrives
     * asynchronously, so callers must await it.
     */
    private static void logIn(LoginActivity screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.login_user)).setText(user);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void userLogsInWithNameAndPassword() throws Exception {
        // a fresh install: the app's own check decides how to connect to the host
        assertNull(shared().getConmanSslEntry("127.0.0.1"));
        // The login goes to the last-login host, which the base class points at the server before
        // each test.
        client().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);

        await(() -> client().getLoginState() != null && client().getLoginState().isLoggedIn());
        assertTrue(AppContext.instance().isLoggedIn());
        assertEquals("alice", client().getUsername());
        assertEquals("U1234567", AppContext.instance().currentAccount().getAccountId());
        assertEquals("farm1", AppContext.instance().getFarm());
        assertTrue(ActivityTracker.instance().isFullAccount());
        assertNotNull("the user's storage is open", UserPersistentStorage.getInstance());
        assertNull(client().getSessionHandler().lastFailure());
        // After the login, the host's SSL check is recorded as accepted.
        assertTrue("the stand-in speaks no SSL", shared().isConmanSslAccepted("127.0.0.1"));

        // a host that can't be reached is not taken for one without SSL
        int port;
        // Binding port 0 takes a free port, and closing the socket at once leaves that port with
        // nothing listening, so the check below meets a refused connection.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        java.util.concurrent.CountDownLatch checked = new java.util.concurrent.CountDownLatch(1);
        atws.shared.app.ConManSslChecker.check("127.0.0.1:" + port, false, checked::countDown);
        // The checker signals completion through the latch; the five-second limit keeps the test
        // from hanging.
        assertTrue(checked.await(5, java.util.concurrent.TimeUnit.SECONDS));
        // An unreachable host must leave no SSL entry for that host and port.
        assertNull(shared().getConmanSslEntry("127.0.0.1:" + port));
    }

    @Test
    public void rightPasswordAfterAWrongOneLogsInWithOneSession() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView message = screen.findViewById(R.id.login_message);
        logIn(screen, "alice", "nope");
        await(() -> "Invalid user name or password.".contentEquals(message.getText()));

        logIn(screen, "alice", "alice123");
        await(() -> AppContext.instance().isLoggedIn());
        // Leaves time for a second login, if one had started, to reach the server before the
        // session count is read.
        Thread.sleep(300);
        assertEquals("one login, one session", 1, server.sessions());
    }

    @Test
    public void loginScreenOffersTheLastUserOnTheNextStart() throws Exception {
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice", "alice123");
        await(() -> AppContext.instance().isLoggedIn());

        SharedPersistentStorage restarted = restart();
        // Repeats the login data setup of a platform start after the storage is reopened.
        LoginData.init(null); // as the platform's start does
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("alice", ((EditText) next.findViewById(R.id.login_user)).getText().toString());
        // The account from the earlier login counts as a known user after the restart.
        assertFalse(restarted.isNotKnownUser(new KnownUsersPersistentStorage.KnownUserEntry("U1234567")));
    }

    @Test
    public void wrongPasswordShowsTheServersFailure() throws Exception {
        client().beginLogin(new Credentials("alice", "nope", null, false), ConnectionType.LIVE);

        await(() -> client().getSessionHandler().lastFailure() != null);
        assertEquals("Invalid user name or password.", client().getSessionHandler().lastFailure().text());
        assertTrue(!AppContext.instance().isLoggedIn());
    }

    @Test
    public void userOfAnotherFarmIsRedirectedThere() throws Exception {
        standin.TradingServer farm2 = startServer("farm2");
        // Tells the first server where farm2 is, so the user belonging to that farm is redirected
        // there on login.
        server.addFarm("farm2", farm2.address());
        try {
            client().beginLogin(new Credentials("carol", "carol123", null, false), ConnectionType.LIVE);

            await(() -> AppContext.instance().isLoggedIn());
            assertEquals("farm2", AppContext.instance().getFarm());
            assertTrue(client().isRedirectedSession());
            assertEquals(farm2.address(), AppContext.instance().getGatewayIp());
        } finally {
            // Stops the second server even when an assertion fails, so it does not outlive the
            // test.
            farm2.stop();
        }
    }
}
