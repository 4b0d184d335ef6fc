package ob;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A change of the user's portfolio settings for the server, by setting code.
 */
public class SettingsMessage {
    private final Map<String, String> m_values = new LinkedHashMap<>();

    public void putBoolean(String code, boolean value) {
        m_values.put(code, Boolean.toString(value));
    }

    public void putString(String code, String value) {
        m_values.put(code, value);
    }

    public Map<String, String> values() {
        return m_values;
    }
}
