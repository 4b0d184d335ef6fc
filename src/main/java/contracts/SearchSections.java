package contracts;

/**
 * The kinds of contracts, as the record's security type names them.
 */
public enum SearchSections {
    STOCK("STK"), ETF("ETF"), OPTION("OPT"), COMBO("BAG"), OTHER(null);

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
}
