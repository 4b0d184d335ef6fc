/*
 * Stand-in for the maker's connection library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.connect;

/**
 * Where a session connects: the live gateway, the paper-trading one, or a host the server
 * redirected the session to.
 */
public enum ConnectionType {
    LIVE, PAPER, REDIRECT;

    /**
     * Null stands for LIVE.
     */
    public static ConnectionType resolve(ConnectionType type) {
        return type == null ? LIVE : type;
    }
}
