package notifications;

import atws.shared.persistent.AppSettings;

/**
 * The user's choice of notifications.
 */
public class NotificationSettings {
    private static final NotificationSettings INSTANCE = new NotificationSettings();

    public static NotificationSettings instance() {
        return INSTANCE;
    }

    /**
     * The FYI notifications are on unless the user turned them off or refused the permission.
     */
    public boolean isFyiEnabled() {
        return AppSettings.instance.getBooleanOrDefault("FYI_ENABLED", true) && !AppSettings.instance.isNotificationPermissionDenied();
    }
}
