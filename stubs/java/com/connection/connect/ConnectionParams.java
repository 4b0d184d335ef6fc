/*
 * Stand-in for the maker's connection library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.connect;

/**
 * The address a connection goes to, whether it uses SSL, and the farm it belongs to.
 */
public class ConnectionParams {
    private final ConnectionType m_type;
    private final String m_host;
    private final int m_port;
    private final boolean m_ssl;
    private final String m_farmName;

    public ConnectionParams(ConnectionType type, String host, int port, boolean ssl, String farmName) {
        m_type = type;
        m_host = host;
        m_port = port;
        m_ssl = ssl;
        m_farmName = farmName;
    }

    public ConnectionType getType() {
        return m_type;
    }

    public String getHost() {
        return m_host;
    }

    public int getPort() {
        return m_port;
    }

    public boolean isSsl() {
        return m_ssl;
    }

    public String getFarmName() {
        return m_farmName;
    }

    @Override
    public String toString() {
        return m_type + " " + m_host + ":" + m_port + (m_ssl ? " ssl" : "") + (m_farmName == null ? "" : " farm=" + m_farmName);
    }
}
