package atws.shared.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import atws.shared.persistent.AppSettings;

/**
 * Asks for the permission to show notifications, until the user refuses it.
 */
public class PermissionHelper {
    public static final int REQUEST_CODE = 1001;
    private static final String PERMISSION = "android.permission.POST_NOTIFICATIONS";

    public static void requestPermission(Activity activity) {
        if (!AppSettings.instance.isNotificationPermissionDenied() && activity.checkSelfPermission(PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{PERMISSION}, REQUEST_CODE);
        }
    }

    public static boolean isGranted(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (PERMISSION.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * A refused permission is not asked for again, and the app's notifications are off.
     */
    public static void setPermissionDenied(boolean denied) {
        AppSettings.instance.setNotificationPermissionDenied(denied);
    }
}
