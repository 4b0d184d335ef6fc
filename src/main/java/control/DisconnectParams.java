package control;

/**
 * How a session ends: whether it logs out at the server, and whether it may connect again.
 */
public class DisconnectParams {
    private boolean m_reconnect = true;
    private boolean m_logout;

    public DisconnectParams withReconnect(boolean reconnect) {
        m_reconnect = reconnect;
        return this;
    }

    public DisconnectParams withLogout(boolean logout) {
        m_logout = logout;
        return this;
    }

    public boolean isLogout() {
        return m_logout;
    }

    @Override
    public String toString() {
        return "disconnect" + (m_logout ? " with logout" : "") + (m_reconnect ? "" : ", no reconnect");
    }
}
