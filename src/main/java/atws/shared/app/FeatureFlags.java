package atws.shared.app;

import utils.FeaturesHelper;

/**
 * The A/B feature flags: read from the user's storage at the start.
 */
public class FeatureFlags {
    public static void init() {
        FeaturesHelper.refresh();
    }

    /**
     * The flags of the logged-in user were read.
     */
    public static boolean isEnabled() {
        return FeaturesHelper.isLoaded();
    }

    /**
     * Withdrawals are offered for a paid account.
     */
    public static boolean isWithdrawAvailable() {
        return isPaidAccount();
    }

    public static boolean isClosePositionsAvailable() {
        return control.AppContext.instance().isLoggedIn();
    }

    public static boolean isAccountSelected() {
        return control.AppContext.instance().currentAccount() != null;
    }

    private static boolean isPaidAccount() {
        return control.AppContext.instance().isLoggedIn() && activity.ActivityTracker.instance().isFullAccount();
    }
}
