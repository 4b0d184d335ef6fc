package control;

/**
 * Why the user is logged out.
 */
public enum LogoutContext {
    DEFAULT,
    /**
     * The login web app switched the app to another login or to the sign-up.
     */
    WEB_APP
}
