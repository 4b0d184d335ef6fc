package control;

/**
 * Why the user is logged out.
 */
public enum LogoutContext {
    DEFAULT
}
