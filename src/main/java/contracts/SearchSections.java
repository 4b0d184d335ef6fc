package contracts;

/**
 * The kinds of contracts, as the record's security type names them.
 */
public enum SearchSections {
    STOCK("STK"), ETF("ETF"), OPTION("OPT"), COMBO("BAG"), FUND("FUND"), OTHER(null), UNKNOWN(null);

    private final String m_secType;

    SearchSections(String secType) {
        m_secType = secType;
    }

    public static SearchSections fromSecType(String secType) {
        for (SearchSections section : values()) {
            if (section.m_secType != null && section.m_secType.equals(secType)) {
                return section;
            }
        }
        return OTHER;
    }

    public boolean isOption() {
        return this == OPTION;
    }

    /**
     * Stocks and funds pay dividends.
     */
    public static boolean hasDividends(SearchSections section) {
        return section == STOCK || section == ETF;
    }

    /**
     * The section of a record's security type; UNKNOWN without one. get and fromString read the
     * code that key() writes.
     */
    public static SearchSections fromString(String secType) {
        return secType == null || secType.isEmpty() || UNKNOWN.name().equals(secType) ? UNKNOWN : fromSecType(secType);
    }

    public static SearchSections get(String key) {
        return fromString(key);
    }

    public String key() {
        return m_secType == null ? name() : m_secType;
    }

    /**
     * Stocks and exchange-traded funds trade as shares.
     */
    public static boolean isStock(SearchSections section) {
        return section == STOCK || section == ETF;
    }

    /**
     * A position of shares or a fund may be swapped into another.
     */
    public static boolean isSwapSupported(SearchSections section) {
        return isStock(section) || section == FUND;
    }
}
