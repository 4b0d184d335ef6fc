/*
 * Stand-in for the maker's connection library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.connect;

/**
 * Told by a login when the server sends the session to another host.
 */
public interface ConnectCallback {
    void switchHost(String host);
}
