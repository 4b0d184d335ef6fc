/*
 * Lists the account metrics the portfolio ribbon can show, each pairing an id string with a title
 * resource, and byId maps an id back to its constant.
 */
package atws.activity.account;

import atws.app.R;

/**
 * The account metrics the portfolio ribbon can show, with their titles.
 */
public enum PortfolioRibbonData {
    /**
     * Some ids differ from the constant names, for example MARKET_VALUE has the id "MKT_VALUE", so
     * lookups by id must go through byId and not valueOf.
     */
    MARKET_VALUE("MKT_VALUE", R.string.MARKET_VALUE), MAINTENANCE_MARGIN("MAINT_MARGIN", R.string.RIBBON_MAINT_MARGIN),
    EXCESS_LIQUIDITY("EXCESS_LIQ", R.string.RIBBON_EXCESS_LIQ), BUYING_POWER("BUYING_POWER", R.string.RIBBON_BUYING_POWER),
    SMA("SMA", R.string.RIBBON_SMA), DELTA("DELTA", R.string.RIBBON_DELTA), THETA("THETA", R.string.RIBBON_THETA), VEGA("VEGA", R.string.RIBBON_VEGA);

    private final String m_id;
    private final int m_title;

    PortfolioRibbonData(String id, int title) {
        m_id = id;
        m_title = title;
    }

    public String getId() {
        return m_id;
    }

    public int title() {
        return m_title;
    }

    /**
     * The metric of the id, or null.
     */
    public static PortfolioRibbonData byId(String id) {
        // A linear scan over values(): "EXCESS_LIQ" gives EXCESS_LIQUIDITY, while an unknown id or
        // null gives null, since equals(null) is false.
        for (PortfolioRibbonData data : values()) {
            if (data.m_id.equals(id)) {
                return data;
            }
        }
        return null;
    }
}
