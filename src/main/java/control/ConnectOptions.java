package control;

/**
 * What the next connect does: connect live or paper, log in, authenticate, or only follow a
 * redirect.
 */
public class ConnectOptions {
    private boolean m_live = true;
    private boolean m_login = true;
    private boolean m_auth = true;
    private boolean m_redirect;

    public ConnectOptions setLive(boolean live) {
        m_live = live;
        return this;
    }

    public ConnectOptions setLogin(boolean login) {
        m_login = login;
        return this;
    }

    public ConnectOptions setAuth(boolean auth) {
        m_auth = auth;
        return this;
    }

    public ConnectOptions setRedirect(boolean redirect) {
        m_redirect = redirect;
        return this;
    }

    @Override
    public String toString() {
        return "ConnectOptions[live=" + m_live + ", login=" + m_login + ", auth=" + m_auth + ", redirect=" + m_redirect + "]";
    }
}
