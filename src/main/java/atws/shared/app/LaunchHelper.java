package atws.shared.app;

import android.app.Activity;

/**
 * Readies the start past the launcher: its crash report was seen.
 */
public class LaunchHelper {
    public static void prepare(Activity launcher) {
        CrashHandler.clearCrashReport();
    }
}
