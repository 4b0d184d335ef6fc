package atws.shared.app;

import android.os.Handler;
import android.os.Looper;

import com.connection.connect.DisconnectError;

import common.LoginFailure;

/**
 * Hands what the session hears on to the app's client: a connection ready for the login, the
 * login's outcome, a redirect, a lost connection. The outcomes reach the client on the main
 * thread.
 */
public class ClientStatusListener {
    private final AppContext m_client;
    private final Handler m_main = new Handler(Looper.getMainLooper());

    public ClientStatusListener(AppContext client) {
        m_client = client;
    }

    /**
     * The connection is up: the client logs in, unless it has no login to make.
     */
    public void onConnected() {
        if (m_client.getLoginState() != null) {
            m_client.reconnect();
        }
    }

    public void onLoggedIn() {
        m_main.post(m_client::onLoggedIn);
    }

    public void onLoginFailed(LoginFailure failure) {
        m_main.post(() -> control.AppContext.instance().sessionHandler().onLoginFailed(failure));
    }

    public void onRedirect(String host) {
        WorkerThread.instance().post(() -> m_client.redirectToHost(host));
    }

    public void onDisconnected(DisconnectError error) {
        m_main.post(() -> m_client.onDisconnected(error));
    }
}
