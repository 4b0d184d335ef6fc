/*
 * Stand-in for the maker's authentication library, which no registry serves: the app names this
 * type and calls none of its members.
 */
package com.connection.auth2;

/**
 * Hears a login session's connection.
 */
public interface ConnectionListener {
}
