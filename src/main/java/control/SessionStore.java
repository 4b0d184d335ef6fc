package control;

/**
 * What the shared modules keep of the session.
 */
public interface SessionStore {
}
