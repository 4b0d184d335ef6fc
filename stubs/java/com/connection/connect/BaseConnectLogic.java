/*
 * Stand-in for the maker's connection library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.connect;

import common.HostAddress;

/**
 * How the app connects to its gateway hosts.
 */
public class BaseConnectLogic {
    /**
     * A host the server redirected an account tier to; the app keeps it under its setting key.
     */
    public enum RedirectHost {
        FREE("REDIRECT_HOST_FOR_FREE"), DEMO("REDIRECT_HOST_FOR_DEMO"), PAID("REDIRECT_HOST_FOR_PAID");

        private final String m_settingKey;

        RedirectHost(String settingKey) {
            m_settingKey = settingKey;
        }

        public String settingKey() {
            return m_settingKey;
        }
    }

    public static final RedirectHost[] REDIRECT_HOSTS = RedirectHost.values();

    private static final BaseConnectLogic INSTANCE = new BaseConnectLogic();

    private int m_attempts;
    private boolean m_stopped;

    public static BaseConnectLogic instance() {
        return INSTANCE;
    }

    /**
     * Starts counting connection attempts afresh.
     */
    public void initialize() {
        m_attempts = 0;
        m_stopped = false;
    }

    /**
     * Counts an attempt; false once the logic was stopped.
     */
    public boolean attemptConnect() {
        m_attempts++;
        return !m_stopped;
    }

    public void onLoggedIn() {
        m_attempts = 0;
    }

    /**
     * No more connection attempts until initialize.
     */
    public void disconnect() {
        m_stopped = true;
    }

    public void logState() {
        System.out.println("BaseConnectLogic: attempts=" + m_attempts + (m_stopped ? ", stopped" : ""));
    }

    /**
     * Parses "host:port"; throws IllegalArgumentException for anything else.
     */
    public static HostAddress parseHostAddress(String address) {
        int colon = address.lastIndexOf(':');
        if (colon <= 0) {
            throw new IllegalArgumentException("no port in " + address);
        }
        String host = address.substring(0, colon);
        int port = Integer.parseInt(address.substring(colon + 1));
        if (port <= 0 || port > 65535 || !host.matches("[A-Za-z0-9.-]+")) {
            throw new IllegalArgumentException("bad host address " + address);
        }
        return new HostAddress(host, port);
    }
}
