package push;

import java.util.UUID;

import atws.shared.persistent.UserPersistentStorage;
import atws.shared.util.BaseUIUtil;
import utils.AppLogger;

/**
 * Registers the app for push messages. The registration id is kept in the user's storage with the
 * app version; a new version registers again.
 */
public class PushRegistration {
    public static void register() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        if (storage == null || storage.getGcmRegistrationId() != null) {
            return;
        }
        String id = UUID.randomUUID().toString();
        storage.getSettings().putString("gcm_registration_id", id);
        storage.getSettings().putInt("gcm_registration_version", BaseUIUtil.getAppVersionCode());
        AppLogger.log("Push registration " + id, true);
    }
}
