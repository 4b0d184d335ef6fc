package portfolio;

import java.util.Collections;
import java.util.List;

/**
 * The row types of the portfolio totals that each screen shows.
 */
public class PartitionAllocationDataAdapter {
    /**
     * The trade launchpad shows the daily P&L.
     */
    public static final List<String> ATWS_PORTFOLIO_TOTALS_TRADE_FLAGS = Collections.singletonList("DAILY_PNL");

    /**
     * The account menu shows the net liquidation and the daily P&L.
     */
    public static final List<String> ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS = java.util.Arrays.asList("NET_LIQUIDATION", "DAILY_PNL");
}
