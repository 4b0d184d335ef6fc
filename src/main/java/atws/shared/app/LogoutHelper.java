package atws.shared.app;

import control.DisconnectParams;
import control.LogoutContext;
import utils.AppLogger;

/**
 * Logs the user out and shows the login again.
 */
public class LogoutHelper {
    /**
     * @param showLogin show the login screen after the logout.
     */
    public static void logout(AppStartupParamsMgr.LogoutState state, boolean showLogin, LogoutContext context) {
        AppLogger.log("Logout to " + state + " (" + context + ")", true);
        AppContext client = AppContext.instance();
        client.disconnect(new DisconnectParams().withLogout(true).withReconnect(false));
        client.resetSession();
        atws.shared.persistent.AppSettings.instance.setPaperTrading(state == AppStartupParamsMgr.LogoutState.PAPER_LOGIN);
        if (showLogin) {
            client.startLogin(false, state == AppStartupParamsMgr.LogoutState.LOGIN, null);
        }
    }
}
