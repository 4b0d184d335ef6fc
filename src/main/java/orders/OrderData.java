package orders;

import java.util.Map;

/**
 * An order as the server sends it: its fields by name.
 */
public class OrderData {
    private final Map<String, String> m_fields;

    public OrderData(Map<String, String> fields) {
        m_fields = fields;
    }

    public String field(String name) {
        return m_fields.get(name);
    }

    public boolean hasSymbol() {
        String symbol = m_fields.get("SYMBOL");
        return symbol != null && !symbol.isEmpty();
    }

    public String symbol() {
        return m_fields.get("SYMBOL");
    }
}
