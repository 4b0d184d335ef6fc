package app.attrs;

import com.connection.connect.DisconnectError;

import common.LoginFailure;

/**
 * The screen that shows the session: it hears when a login starts, succeeds, fails, or the
 * connection drops.
 */
public interface SessionListener {
    void onConnecting();

    void onLoggedIn();

    void onLoginFailed(LoginFailure failure);

    void onDisconnected(DisconnectError error);
}
