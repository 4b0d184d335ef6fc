package control;

/**
 * Hears the session's state change.
 */
public interface ConnectionStateListener {
    /**
     * @param fullUiNeeded the screens show the new state in full.
     */
    void onStateChanged(ConnectionState state, boolean fullUiNeeded);
}
