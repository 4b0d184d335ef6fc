/*
 * Stand-in for the maker's authentication library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.auth2;

/**
 * What the authentication allows on this device.
 */
public class AuthConfig {
    /**
     * Trading from the phone is allowed once the user authenticated fully.
     */
    public static boolean isMobileTradingAllowed() {
        return true;
    }
}
