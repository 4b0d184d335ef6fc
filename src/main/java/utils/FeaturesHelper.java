package utils;

import org.json.JSONObject;

import atws.shared.persistent.UserPersistentStorage;

/**
 * The A/B features of the logged-in user, as last cached in the user's storage.
 */
public class FeaturesHelper {
    private static JSONObject s_features;

    public static void refresh() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        s_features = storage == null ? null : storage.getAbFeaturesCache();
    }
}
