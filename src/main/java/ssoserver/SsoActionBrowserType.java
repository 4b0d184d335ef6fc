package ssoserver;

/**
 * Where an SSO action opens: in the app's own browser or in the system's.
 */
public enum SsoActionBrowserType {
    INTERNAL, EXTERNAL
}
