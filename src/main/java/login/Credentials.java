package login;

/**
 * What a user logs in with. The password is kept obscured in memory.
 */
public class Credentials {
    private final String m_username;
    private final String m_password;
    private final String m_secondaryPassword;
    private final boolean m_paper;
    private String m_secondFactor;

    public Credentials(String username, String password, String secondaryPassword, boolean paper) {
        m_username = username;
        m_password = CredentialsObfuscator.obscure(password);
        m_secondaryPassword = CredentialsObfuscator.obscure(secondaryPassword);
        m_paper = paper;
    }

    public String getUsername() {
        return m_username;
    }

    public String getPassword() {
        return CredentialsObfuscator.reveal(m_password);
    }

    public String getSecondaryPassword() {
        return CredentialsObfuscator.reveal(m_secondaryPassword);
    }

    public boolean isPaper() {
        return m_paper;
    }

    /**
     * The second factor that confirms the login, or null.
     */
    public String getSecondFactor() {
        return m_secondFactor;
    }

    public Credentials secondFactor(String secondFactor) {
        m_secondFactor = secondFactor;
        return this;
    }

    /**
     * A login that switches an open session to other credentials, such as read-only to
     * read-write.
     */
    public boolean isSwitchLogin() {
        return false;
    }

    /**
     * Credentials that may not trade.
     */
    public boolean isRestricted() {
        return false;
    }

    @Override
    public String toString() {
        return m_username + (m_paper ? " (paper)" : "");
    }
}
