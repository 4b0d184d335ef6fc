package control;

/**
 * The server a session talks to.
 */
public enum ServerType {
    LIVE, PAPER, REDIRECTED
}
