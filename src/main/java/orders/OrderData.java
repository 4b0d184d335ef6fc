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

    public String getOrderTime() {
        return m_fields.get("TIME");
    }

    public String getFilledSize() {
        return m_fields.get("FILLED");
    }

    public String getTotalSize() {
        return m_fields.get("QUANTITY");
    }

    public String getAvgPrice() {
        return m_fields.get("AVG_PRICE");
    }

    public String getLastFillPrice() {
        return m_fields.get("LAST_FILL_PRICE");
    }

    /**
     * The holder of an external position the order belongs to; none here.
     */
    public String getExtPosHolder() {
        return m_fields.get("EXT_POS_HOLDER");
    }

    public boolean hasSymbol() {
        String symbol = m_fields.get("SYMBOL");
        return symbol != null && !symbol.isEmpty();
    }

    public String symbol() {
        return m_fields.get("SYMBOL");
    }
}
