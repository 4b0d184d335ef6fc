package marketdata;

/**
 * The fields a record request asks for.
 */
public class MarketDataRequest {
    private final String[] m_fields;

    public MarketDataRequest(String... fields) {
        m_fields = fields;
    }

    public String encode() {
        return String.join(",", m_fields);
    }
}
