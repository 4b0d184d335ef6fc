/*
 * Checks how a session is restored or ended against the loopback server. A dropped connection,
 * relogin, retryLogin, and a switch from read-only to read-write each open a new server session,
 * counted by server.sessions(). Logging out with reconnect off leaves the app logged out and not
 * ready.
 */
package app.attrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.connection.connect.ConnectionType;

import control.AppContext;
import control.DisconnectParams;
import login.Credentials;
import session.LoginState;

public class SessionTest extends SessionTestBase {

    private static AppClient client() {
        return AppClient.getInstance();
    }

    private void logIn() throws InterruptedException {
        client().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        // Waits on both AppContext and the client's login state, so later calls see a completed
        // login.
        await(() -> AppContext.instance().isLoggedIn() && client().getLoginState().isLoggedIn());
    }

    @Test
    public void droppedConnectionLogsInAgain() throws Exception {
        logIn();

        server.dropSessions();

        // A second server session shows the app logged in again by itself.
        await(() -> server.sessions() == 2 && AppContext.instance().isLoggedIn());
        assertEquals("alice", client().getUsername());
    }

    @Test
    public void reloginRetryAndReadWriteSwitchLogInAgain() throws Exception {
        logIn();
        client().relogin();
        await(() -> server.sessions() == 2 && AppContext.instance().isLoggedIn());

        client().retryLogin();
        await(() -> server.sessions() == 3 && AppContext.instance().isLoggedIn());
        assertTrue(client().getLoginState().isRetry());

        // Forces a read-only login state with the current credentials, so switchToReadWrite has
        // something to switch from.
        client().setLoginState(new LoginState(client().getLoginState().getCredentials(), true, ConnectionType.LIVE, false, false), false);
        assertTrue(client().isReadOnly());
        client().switchToReadWrite(new Credentials("alice", "alice123", null, false));
        assertFalse("read-write now", client().isReadOnly());
        await(() -> server.sessions() == 4 && AppContext.instance().isLoggedIn());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        logIn();

        client().disconnect(new DisconnectParams().withLogout(true).withReconnect(false));

        assertFalse(AppContext.instance().isLoggedIn());
        assertNull(AppContext.instance().currentAccount());
        // Leaves time for any reconnect to begin before checking that none did.
        Thread.sleep(200);
        assertFalse("no reconnect", AppContext.instance().isReady());
    }
}
