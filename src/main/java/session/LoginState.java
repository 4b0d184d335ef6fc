/*
 * Holds one login's settings and its progress. The connection settings are fixed at construction,
 * while retry, farm, tokens, the attempt count and the logged-in flag change as the login goes on.
 * prepare resets the count and the flag before a login, markAttempt counts each try, and
 * markLoggedIn records success. withTokens copies the settings and the farm into a new state with
 * the tokens set.
 */
package session;

import com.connection.auth2.LoadedTokenDataList;
import com.connection.connect.ConnectionType;

import login.Credentials;

/**
 * One login of the app: the credentials, where it connects, and how it went so far.
 */
public class LoginState {
    private final Credentials m_credentials;
    private final boolean m_readOnly;
    private final ConnectionType m_connectionType;
    private final boolean m_pending;
    private final boolean m_redirectDisabled;
    /**
     * This is set only through withTokens, so it is null on a state built from the constructors.
     */
    private LoadedTokenDataList m_tokens;
    private boolean m_retry;
    private String m_farm;
    private int m_attempts;
    private boolean m_loggedIn;

    public LoginState(Credentials credentials, boolean readOnly, boolean retry, ConnectionType connectionType,
                      boolean pending, boolean redirectDisabled) {
        m_credentials = credentials;
        m_readOnly = readOnly;
        m_retry = retry;
        m_connectionType = connectionType;
        m_pending = pending;
        m_redirectDisabled = redirectDisabled;
    }

    public LoginState(Credentials credentials, boolean readOnly, ConnectionType connectionType, boolean pending,
                      boolean redirectDisabled) {
        // A login built through this constructor is not a retry.
        this(credentials, readOnly, false, connectionType, pending, redirectDisabled);
    }

    /**
     * A copy that logs in with the tokens instead of the password.
     */
    public LoginState withTokens(LoadedTokenDataList tokens) {
        // The copy starts with zero attempts and is not logged in, because those fields are not
        // copied; the farm is the only progress value carried over.
        LoginState state = new LoginState(m_credentials, m_readOnly, m_retry, m_connectionType, m_pending, m_redirectDisabled);
        state.m_farm = m_farm;
        state.m_tokens = tokens;
        return state;
    }

    /**
     * Readies the state for a new login: not logged in, no attempt made.
     */
    public void prepare() {
        m_loggedIn = false;
        m_attempts = 0;
    }

    public void markAttempt() {
        m_attempts++;
    }

    public int attempts() {
        return m_attempts;
    }

    public void markLoggedIn() {
        m_loggedIn = true;
    }

    public boolean isLoggedIn() {
        return m_loggedIn;
    }

    public Credentials getCredentials() {
        return m_credentials;
    }

    public LoadedTokenDataList getTokens() {
        return m_tokens;
    }

    public boolean isReadOnly() {
        return m_readOnly;
    }

    public boolean isRetry() {
        return m_retry;
    }

    public void setRetry(boolean retry) {
        m_retry = retry;
    }

    public ConnectionType getConnectionType() {
        return m_connectionType;
    }

    public boolean isPending() {
        return m_pending;
    }

    public boolean isRedirectDisabled() {
        return m_redirectDisabled;
    }

    public String getFarm() {
        return m_farm;
    }

    public void setFarm(String farm) {
        m_farm = farm;
    }

    @Override
    public String toString() {
        // For example, a read-only retry on farm X after 2 attempts prints
        // "LoginState[<credentials> <type> read-only retry farm=X attempts=2]"; the tokens and the
        // redirect flag are never printed.
        return "LoginState[" + m_credentials + " " + m_connectionType + (m_readOnly ? " read-only" : "")
                + (m_retry ? " retry" : "") + (m_pending ? " pending" : "") + (m_farm == null ? "" : " farm=" + m_farm)
                + " attempts=" + m_attempts + (m_loggedIn ? " logged in" : "") + "]";
    }
}
