package orders;

/**
 * An order type, by the code the server names it with.
 */
public enum OrderTypeToken {
    LIMIT("LMT"), MARKET("MKT"), STOP("STP");

    /**
     * The type an order on a position starts with.
     */
    public static final OrderTypeToken POSITION_DEFAULT = LIMIT;

    private final String m_code;

    OrderTypeToken(String code) {
        m_code = code;
    }

    public String code() {
        return m_code;
    }

    public String getCode() {
        return m_code;
    }

    public String key() {
        return m_code;
    }

    /**
     * The type of the code; null for a code the app doesn't know.
     */
    public static OrderTypeToken fromCode(String code) {
        for (OrderTypeToken token : values()) {
            if (token.m_code.equals(code)) {
                return token;
            }
        }
        return null;
    }
}
