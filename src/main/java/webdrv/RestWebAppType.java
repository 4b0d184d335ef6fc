/*
 * Lists the server's web apps, each with the code name that codeName() returns.
 */
package webdrv;

/**
 * The web apps the server offers.
 */
public enum RestWebAppType {
    /**
     * Code names do not follow the constant names: for example, SEARCHABLE_NEWS maps to "news" and
     * CES_and_RATING2 maps to "rating".
     */
    HOMEPAGE("homepage"), IMPACT_LENS("impactLens"), FUNDAMENTALS("fundamentals"), DISCOVER("discover"), SEARCHABLE_NEWS("news"), CES_and_RATING2("rating"), TAX_OPTIMIZER("taxOptimizer"), MARKETS("markets"), CALENDAR("calendar"), TRADING_VIEW("tradingView");

    private final String m_codeName;

    RestWebAppType(String codeName) {
        m_codeName = codeName;
    }

    public String codeName() {
        return m_codeName;
    }
}
