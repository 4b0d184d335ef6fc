package message;

import java.util.Map;

/**
 * A message from the server: its fields by name.
 */
public class ResponseMessage {
    private final Map<String, String> m_data;

    public ResponseMessage(Map<String, String> data) {
        m_data = data;
    }

    public Map<String, String> data() {
        return m_data;
    }

    /**
     * Passwords and tokens are not shown.
     */
    @Override
    public String toString() {
        return atws.shared.util.BaseUIUtil.toLogString(m_data.toString().replace(", ", "&"));
    }
}
