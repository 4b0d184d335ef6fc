/*
 * Stand-in for the maker's authentication library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.auth2;

/**
 * The bytes of a token, plain or encrypted, and the type of its key.
 */
public class SessionToken {
    private final byte[] m_data;
    private final XYZSessionTokenType m_tokenType;

    public SessionToken(byte[] data, XYZSessionTokenType tokenType) {
        m_data = data;
        m_tokenType = tokenType;
    }

    public byte[] getData() {
        return m_data;
    }

    public XYZSessionTokenType getTokenType() {
        return m_tokenType;
    }
}
