package status;

/**
 * Whether a login opens the session or logs in to it again.
 */
public enum LoginStatus {
    FIRST_LOGIN, RELOGIN
}
