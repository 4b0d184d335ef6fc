package notification;

import java.util.Map;

/**
 * A notification of the user's list: its id, title, message (HTML) and whether it was read.
 */
public class Notification {
    private final Map<String, String> m_row;

    public Notification(Map<String, String> row) {
        m_row = row;
    }

    public String id() {
        return m_row.get("ID");
    }

    public String title() {
        return m_row.get("TITLE");
    }

    public String message() {
        return m_row.get("MESSAGE");
    }

    public boolean isRead() {
        return Boolean.parseBoolean(m_row.get("READ"));
    }
}
