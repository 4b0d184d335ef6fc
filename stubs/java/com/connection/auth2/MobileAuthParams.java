/*
 * Stand-in for the maker's authentication library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.auth2;

/**
 * What the server asks of the device authenticator for a second factor.
 */
public class MobileAuthParams {
    /**
     * The kinds of message exchanged with the device authenticator.
     */
    public enum XYZAuthMessageType {
        CHALLENGE, RESPONSE
    }

    private final String m_challenge;

    public MobileAuthParams(String challenge) {
        m_challenge = challenge;
    }

    public String challenge() {
        return m_challenge;
    }
}
