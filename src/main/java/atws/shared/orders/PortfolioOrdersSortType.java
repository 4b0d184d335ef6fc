package atws.shared.orders;

/**
 * The orders of the portfolio's orders list.
 */
public enum PortfolioOrdersSortType {
    MOST_RECENT("most_recent"), ORDER_STATUS("order_status"), BUYS_SELLS("buys_sells"), SELLS_BUYS("sells_buys"),
    ALPHABETICAL_SYMBOL("symbol"), ALPHABETICAL_SYMBOL_REVERSED("symbol_reversed");

    private final String m_codeName;

    PortfolioOrdersSortType(String codeName) {
        m_codeName = codeName;
    }

    public String codeName() {
        return m_codeName;
    }

    /**
     * MOST_RECENT for an unknown code name.
     */
    public static PortfolioOrdersSortType getByCodeName(String codeName) {
        for (PortfolioOrdersSortType type : values()) {
            if (type.m_codeName.equals(codeName)) {
                return type;
            }
        }
        return MOST_RECENT;
    }
}
