package utils;

import org.json.JSONObject;

import atws.shared.persistent.UserPersistentStorage;

/**
 * The A/B features of the logged-in user, as last cached in the user's storage.
 */
public class FeaturesHelper {
    private static JSONObject s_features;

    /**
     * The option analysis is among the user's A/B features.
     */
    public static boolean isOptAnalysisEnabled() {
        return s_features != null && s_features.optBoolean("optAnalysis");
    }

    /**
     * The user's A/B features were read.
     */
    public static boolean isLoaded() {
        return s_features != null;
    }

    public static void reset() {
        s_features = null;
    }

    public static void refresh() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        s_features = storage == null ? null : storage.getAbFeaturesCache();
    }
}
