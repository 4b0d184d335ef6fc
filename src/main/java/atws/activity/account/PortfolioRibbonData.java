package atws.activity.account;

/**
 * The account metrics the portfolio ribbon can show.
 */
public enum PortfolioRibbonData {
    MARKET_VALUE("MKT_VALUE"), MAINTENANCE_MARGIN("MAINT_MARGIN"), EXCESS_LIQUIDITY("EXCESS_LIQ"),
    BUYING_POWER("BUYING_POWER"), SMA("SMA"), DELTA("DELTA"), THETA("THETA"), VEGA("VEGA");

    private final String m_id;

    PortfolioRibbonData(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }
}
