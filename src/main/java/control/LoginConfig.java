package control;

/**
 * How this build logs in.
 */
public class LoginConfig {
    /**
     * The new login session keeps the session's tokens and logs in without the login screen; this
     * build uses the classic session.
     */
    public static boolean useNewLoginSession() {
        return false;
    }
}
