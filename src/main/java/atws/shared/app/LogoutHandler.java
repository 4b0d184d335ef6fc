package atws.shared.app;

import control.AccountsModel;

/**
 * Logs the user out: the server is told, the session ends and the login shows.
 */
public class LogoutHandler {
    public static void logout(AccountsModel model) {
        AppContext.instance().disconnect(new control.DisconnectParams().withLogout(true).withReconnect(false));
        app.attrs.AppClient.getInstance().getSessionHandler().showLogin(false, null);
    }
}
