package features;

import utils.FeaturesHelper;

/**
 * The features of the app that the server switches on: loaded when the app has them.
 */
public class FeatureManager {
    private static boolean s_initialized;

    public static void init() {
        s_initialized = true;
    }

    public static void load() {
        if (s_initialized) {
            FeaturesHelper.refresh();
        }
    }
}
