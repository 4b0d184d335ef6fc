/*
 * Stand-in for the maker's authentication library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.auth2;

/**
 * Settings of the authentication layer.
 */
public class AuthSettings {
    private static boolean s_revealCredentials;

    /**
     * True when logs may show user names and passwords in plain text.
     */
    public static boolean revealCredentials() {
        return s_revealCredentials;
    }
}
