/*
 * Stand-in for the maker's connection library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.connect;

/**
 * Why a connection ended, and whether connecting again may help.
 */
public class DisconnectError {
    private final String m_source;
    private final String m_reason;
    private final boolean m_canReconnect;

    public DisconnectError(String source, String reason, boolean canReconnect) {
        m_source = source;
        m_reason = reason;
        m_canReconnect = canReconnect;
    }

    public String getSource() {
        return m_source;
    }

    public boolean canReconnect() {
        return m_canReconnect;
    }

    @Override
    public String toString() {
        return m_reason + (m_canReconnect ? " (reconnectable)" : "");
    }
}
