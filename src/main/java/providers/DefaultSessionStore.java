package providers;

import control.SessionStore;

/**
 * The session store of the bridge.
 */
public class DefaultSessionStore implements SessionStore {
}
