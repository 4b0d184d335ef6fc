package atws.shared.app;

import control.AccountsModel;
import control.DisconnectParams;
import control.LogoutContext;
import utils.AppLogger;

/**
 * Logs the user out and switches the app to a state: the live or paper login, or the sign-up.
 */
public class LogoutHelper {
    /**
     * @param showLogin show the login screen after the logout.
     */
    public static void logout(AccountsModel state, boolean showLogin, LogoutContext context) {
        AppLogger.log("Logout to " + state + " (" + context + ")", true);
        AppContext client = AppContext.instance();
        client.disconnect(new DisconnectParams().withLogout(true).withReconnect(false));
        client.resetSession();
        atws.shared.persistent.AppSettings.instance.setPaperTrading(state == AccountsModel.PAPER_LOGIN);
        if (showLogin) {
            client.startLogin(false, state != AccountsModel.PAPER_LOGIN, null);
        }
    }
}
