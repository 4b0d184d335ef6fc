/*
 * Lists the ways the portfolio's orders list can be sorted. Each value has a code name for storage
 * and a display name from string resources, and getByCodeName turns a stored code back into a
 * value.
 */
package atws.shared.orders;

/**
 * The orders of the portfolio's orders list.
 */
public enum PortfolioOrdersSortType {
    /**
     * getByCodeName matches these code names, so renaming one makes an already stored value read
     * back as MOST_RECENT.
     */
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
     * The name the sort sheet shows.
     */
    public String displayName() {
        switch (this) {
            case ORDER_STATUS:
                return resources.StringResources.getString(atws.app.R.string.SORT_ORDER_STATUS);
            case BUYS_SELLS:
                return resources.StringResources.getString(atws.app.R.string.SORT_BUYS_SELLS);
            case SELLS_BUYS:
                return resources.StringResources.getString(atws.app.R.string.SORT_SELLS_BUYS);
            case ALPHABETICAL_SYMBOL:
                return resources.StringResources.getString(atws.app.R.string.SORT_SYMBOL);
            case ALPHABETICAL_SYMBOL_REVERSED:
                return resources.StringResources.getString(atws.app.R.string.SORT_SYMBOL_REVERSED);
            // Only MOST_RECENT reaches this branch.
            default:
                return resources.StringResources.getString(atws.app.R.string.SORT_MOST_RECENT);
        }
    }

    /**
     * MOST_RECENT for an unknown code name.
     */
    public static PortfolioOrdersSortType getByCodeName(String codeName) {
        // The comparison calls equals on each value's own code, so a null code name matches
        // nothing and yields MOST_RECENT.
        for (PortfolioOrdersSortType type : values()) {
            if (type.m_codeName.equals(codeName)) {
                return type;
            }
        }
        return MOST_RECENT;
    }
}
