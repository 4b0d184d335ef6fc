package control;

/**
 * The state of the connection to the server.
 */
public enum ConnectionState {
    CONNECTED, DISCONNECTED;

    /**
     * The app's home is the account summary; this app's home is the main screen.
     */
    public static boolean isAccountSummaryHome() {
        return false;
    }
}
