package control;

import java.util.Arrays;
import java.util.List;

/**
 * Which of the broker's apps this is.
 */
public enum AppType {
    ATWS, IMPACT;

    public static AppType currentApp() {
        return ATWS;
    }

    /**
     * The totals that the app keeps subscribed for its header: net liquidation and daily P&L.
     */
    public List<String> portfolioTotalsFlags() {
        return Arrays.asList("NET_LIQUIDATION", "DAILY_PNL");
    }
}
