package auth;

import control.AppContext;
import login.LoginData;
import text.StringUtils;

/**
 * Whether a login must run before what the user asked for.
 */
public class LoginChecker {
    /**
     * True unless a session is logged in, and, when the login data names a user, for that user.
     */
    public static boolean isLoginRequired(LoginData loginData) {
        if (!AppContext.instance().isLoggedIn()) {
            return true;
        }
        String user = loginData != null ? LoginData.userName() : null;
        return StringUtils.isNotEmpty(user) && !user.equalsIgnoreCase(atws.shared.app.AppContext.instance().getUsername());
    }
}
