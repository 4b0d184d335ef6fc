package disclaimer;

/**
 * A disclaimer that an order needs the user to accept: its text.
 */
public class DisclaimerInfo {
    private final String m_text;

    public DisclaimerInfo(String text) {
        m_text = text;
    }

    public String text() {
        return m_text;
    }
}
