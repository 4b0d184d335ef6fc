package atws.activity.portfolio;

import text.StringUtils;

/**
 * Portfolio page can be identified by one or two symbol, it depends on page type
 * <p/>
 * Positions page: P
 * Options page: O
 * Orders page: OR
 * Balances page: B
 */
public enum PortfolioPageNames {
    /**
     * Symbols must stay unique, because bySymbol returns the first exact match.
     */
    POSITIONS("P"),
    OPTIONS("O"),
    ORDERS("OR"),
    IMPACT_LENS("I"),
    FIN_LENS("F"),
    BALANCES("B");

    private final String m_symbol;

    PortfolioPageNames(String symbol) {
        this.m_symbol = symbol;
    }

    /**
     * Hint: we can have short symbols OR and O
     * To solve this ambiguity we have to check full string but not only the first chars
     *
     * @return instance of current page
     */
    public static PortfolioPageNames bySymbol(String symbol) {
        for (PortfolioPageNames page : values()) {
            // The whole string is compared, so "OR" never resolves to OPTIONS.
            if (StringUtils.areEqual(symbol, page.symbol())) {
                return page;
            }
        }
        // An unknown symbol gives null, so callers must handle it.
        return null;
    }

    public String symbol() {
        return m_symbol;
    }
}
