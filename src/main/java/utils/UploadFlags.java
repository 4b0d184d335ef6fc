package utils;

import atws.shared.persistent.AppSettings;

/**
 * How logs may be uploaded.
 */
public class UploadFlags {
    /**
     * Upload is offered after every crash, not once a day.
     */
    public static boolean alwaysAllowUpload() {
        return AppSettings.instance.getBooleanOrDefault("ALWAYS_ALLOW_UPLOAD", false);
    }
}
