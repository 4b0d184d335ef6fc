package login;

import atws.shared.persistent.AppSettings;
import control.AppContext;

/**
 * Remembers where the last login went: the next one starts there.
 */
public class LoginTracker {
    public static void onLoggedIn() {
        String gateway = AppContext.instance().getGatewayIp();
        if (gateway != null && AppSettings.instance.getSessionOwner() == null) {
            AppSettings.instance.setLastLoginHost(gateway);
        }
    }
}
