package connection;

/**
 * Whether the client has a login to connect with, and whether it is connected.
 */
public class ConnectionState {
    private final boolean m_hasLogin;
    private final boolean m_connected;

    public ConnectionState(boolean hasLogin, boolean connected) {
        m_hasLogin = hasLogin;
        m_connected = connected;
    }

    public boolean canBeConnected() {
        return m_hasLogin;
    }

    public boolean isConnected() {
        return m_connected;
    }
}
