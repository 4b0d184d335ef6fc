package requests;

import java.util.Map;

/**
 * An item of a data answer: its fields by name.
 */
public class DataItem {
    private final Map<String, String> m_fields;

    public DataItem(Map<String, String> fields) {
        m_fields = fields;
    }

    public String field(String name) {
        return m_fields.get(name);
    }
}
