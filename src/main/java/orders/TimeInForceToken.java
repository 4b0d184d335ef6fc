package orders;

/**
 * How long an order works, by the code the server names it with.
 */
public enum TimeInForceToken {
    DAY("DAY"), GTC("GTC");

    public static final TimeInForceToken DEFAULT = DAY;

    private final String m_code;

    TimeInForceToken(String code) {
        m_code = code;
    }

    public String getCode() {
        return m_code;
    }

    public String key() {
        return m_code;
    }
}
