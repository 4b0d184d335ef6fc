package control;

/**
 * Why the login screen is shown, for the screen to tell the user.
 */
public class LoginContext {
    private final String m_reason;

    public LoginContext(String reason) {
        m_reason = reason;
    }

    public String reason() {
        return m_reason;
    }
}
