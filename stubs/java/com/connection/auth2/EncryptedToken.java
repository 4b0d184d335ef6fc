/*
 * Stand-in for the maker's authentication library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.auth2;

/**
 * An encrypted token as text: the type of its key and its Base64 data.
 */
public class EncryptedToken {
    private final XYZSessionTokenType m_tokenType;
    private final String m_encodedData;

    public EncryptedToken(XYZSessionTokenType tokenType, String encodedData) {
        m_tokenType = tokenType;
        m_encodedData = encodedData;
    }

    public XYZSessionTokenType getTokenType() {
        return m_tokenType;
    }

    public String getEncodedData() {
        return m_encodedData;
    }
}
