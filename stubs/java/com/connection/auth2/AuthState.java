/*
 * Stand-in for the maker's authentication library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.auth2;

/**
 * The state of the running authentication: the server's last challenge.
 */
public class AuthState {
    private static String s_challenge;

    public static String challenge() {
        return s_challenge;
    }

    public static void challenge(String challenge) {
        s_challenge = challenge;
    }

    /**
     * Starts the next authentication afresh.
     */
    public static void reset() {
        s_challenge = null;
    }
}
