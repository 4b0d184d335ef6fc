package control;

import java.util.Arrays;
import java.util.List;

import atws.shared.persistent.AppSettings;

/**
 * Which of the broker's apps this is.
 */
public enum AppType {
    ATWS, IMPACT;

    /**
     * The second flavour where the settings simulate its build on this one.
     */
    public static AppType currentApp() {
        return AppSettings.instance != null && AppSettings.instance.isImpactBuildSimulation() ? IMPACT : ATWS;
    }

    /**
     * The totals that the app keeps subscribed for its header: net liquidation and daily P&L.
     */
    public List<String> portfolioTotalsFlags() {
        return Arrays.asList("NET_LIQUIDATION", "DAILY_PNL");
    }
}
