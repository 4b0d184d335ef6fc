/*
 * Stand-in for the maker's authentication library, which no registry serves: the app names this
 * type and calls none of its members.
 */
package com.connection.auth2;

/**
 * A message of an authentication by a software token.
 */
public class AuthenticationMessageSWTK {
    /**
     * How the authentication ended.
     */
    public enum Result {
    }
}
