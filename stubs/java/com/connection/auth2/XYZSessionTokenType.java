/*
 * Stand-in for the maker's authentication library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.auth2;

/**
 * Where a session token's key lives. An in-memory token can be read only while the app runs.
 */
public enum XYZSessionTokenType {
    K_IN_MEMORY
}
