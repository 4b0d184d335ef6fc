package orders;

/**
 * How long an attached order works, by the code the server names it with.
 */
public enum OrderValidity {
    DEFAULT(TimeInForceToken.DEFAULT.getCode()), GTC(TimeInForceToken.GTC.getCode());

    private final String m_code;

    OrderValidity(String code) {
        m_code = code;
    }

    public String code() {
        return m_code;
    }
}
