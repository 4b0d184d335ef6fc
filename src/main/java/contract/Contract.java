package contract;

/**
 * A contract by its symbol and security type.
 */
public class Contract {
    private final String m_symbol;
    private final String m_secType;

    public Contract(String symbol, String secType) {
        m_symbol = symbol;
        m_secType = secType;
    }

    public String symbol() {
        return m_symbol;
    }

    public String secType() {
        return m_secType;
    }

    @Override
    public String toString() {
        return m_symbol + " " + m_secType;
    }
}
