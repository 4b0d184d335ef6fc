package atws.activity.webdrv;

/**
 * What the page gets for a back press: the message text, posted to the page in place of the
 * app's own back handling.
 */
public class BackPressMessage {
    private final String m_message;

    public BackPressMessage(String message) {
        m_message = message;
    }

    public String message() {
        return m_message;
    }
}
