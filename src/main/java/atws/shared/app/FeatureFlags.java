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
}
