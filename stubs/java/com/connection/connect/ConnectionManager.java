/*
 * Stand-in for the maker's connection library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.connect;

import common.HostAddress;

/**
 * Builds the parameters of each connection: live and paper sessions go to the gateway address,
 * a redirected session to the host the server named.
 */
public class ConnectionManager {
    private final HostAddress m_gateway;
    private HostAddress m_redirect;

    public ConnectionManager(HostAddress gateway) {
        m_gateway = gateway;
    }

    public ConnectionParams createParams(ConnectionType type, String farm, boolean useSsl) {
        HostAddress address = type == ConnectionType.REDIRECT && m_redirect != null ? m_redirect : m_gateway;
        return new ConnectionParams(type, address.host, address.port, useSsl, farm);
    }

    /**
     * @param session the redirect host as "host:port".
     */
    public void redirectHost(String session) {
        m_redirect = BaseConnectLogic.parseHostAddress(session);
    }

    /**
     * Forgets the redirect host.
     */
    public void reset() {
        m_redirect = null;
    }
}
