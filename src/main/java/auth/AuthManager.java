package auth;

import atws.shared.app.AppContext;

/**
 * Authenticates the session again when its connection is gone.
 */
public class AuthManager {
    /**
     * @param silent without the login screen: only with the login the session had.
     */
    public static void authenticate(boolean silent, AuthCallback callback) {
        AppContext client = AppContext.instance();
        if (client.getLoginState() == null) {
            if (!silent) {
                client.startLogin(false, true, null);
            }
            callback.onFailure();
            return;
        }
        control.AppContext.instance().reconnect();
        callback.onSuccess();
    }
}
