package atws.shared.app;

/**
 * The end of the user's session: once the logout began, the session is no longer logged in.
 */
public class AutoLogoutMgr {
    public static boolean isLogoutInProgress() {
        return !control.AppContext.instance().isLoggedIn();
    }
}
