package control;

/**
 * The kind of a contract, by its code on the wire: whether it has a price and quotes.
 */
public enum ContractType {
    DEFAULT('?', true, true), STOCK('S', true, true), OPTION('O', true, true), CASH('C', false, true), BOND('B', true, false);

    private final char m_code;
    private final boolean m_priced;
    private final boolean m_quoted;

    ContractType(char code, boolean priced, boolean quoted) {
        m_code = code;
        m_priced = priced;
        m_quoted = quoted;
    }

    public static ContractType fromCode(char code) {
        for (ContractType type : values()) {
            if (type.m_code == code) {
                return type;
            }
        }
        return DEFAULT;
    }

    public boolean isPriced() {
        return m_priced;
    }

    public boolean isQuoted() {
        return m_quoted;
    }
}
