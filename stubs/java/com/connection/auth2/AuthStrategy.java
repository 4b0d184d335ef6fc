/*
 * Stand-in for the maker's authentication library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.auth2;

/**
 * How a session authenticates: with the password, or with tokens saved from an earlier session.
 */
public enum AuthStrategy {
    PASSWORD, TOKEN
}
