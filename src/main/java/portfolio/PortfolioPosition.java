package portfolio;

import java.util.Map;

/**
 * An account's position in one contract, as the server's positions answer has it.
 */
public class PortfolioPosition {
    private final Map<String, String> m_fields;

    public PortfolioPosition(Map<String, String> fields) {
        m_fields = fields;
    }

    public String marketPrice() {
        return m_fields.get("LAST_PRICE");
    }

    /**
     * The signed size: negative for a short position.
     */
    public String position() {
        return m_fields.get("POSITION");
    }
}
