package message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
     * The rows of a table answer: the fields "row.N.NAME" of each row N below "rowCount", by NAME.
     */
    public List<Map<String, String>> rows() {
        List<Map<String, String>> rows = new ArrayList<>();
        int count = m_data.containsKey("rowCount") ? Integer.parseInt(m_data.get("rowCount")) : 0;
        for (int i = 0; i < count; i++) {
            String prefix = "row." + i + ".";
            Map<String, String> row = new LinkedHashMap<>();
            for (Map.Entry<String, String> field : m_data.entrySet()) {
                if (field.getKey().startsWith(prefix)) {
                    row.put(field.getKey().substring(prefix.length()), field.getValue());
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Passwords and tokens are not shown.
     */
    @Override
    public String toString() {
        return atws.shared.util.BaseUIUtil.toLogString(m_data.toString().replace(", ", "&"));
    }
}
