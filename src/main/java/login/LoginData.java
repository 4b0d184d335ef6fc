package login;

import atws.shared.persistent.AppSettings;

/**
 * What the login screen starts with: the user name given, else the one saved.
 */
public class LoginData {
    private static String s_userName;

    public static void init(String userName) {
        s_userName = userName != null ? userName : AppSettings.instance.getUname();
    }

    public static String userName() {
        return s_userName;
    }
}
