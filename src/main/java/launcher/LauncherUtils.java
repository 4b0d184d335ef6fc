package launcher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import atws.app.TwsApp;
import atws.shared.app.AppStartupParamsMgr;

/**
 * The launcher's starts: the first goes on into the app, a later one brings its deep link.
 */
public class LauncherUtils {
    /**
     * The screen the launcher opens becomes the root of a new task.
     */
    public static void addLaunchFlags(Activity launcher, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * The launcher ran once already in this process.
     */
    public static boolean isDuplicateRun(Activity launcher) {
        return TwsApp.instance().isLauncherDone();
    }

    /**
     * The deep link of a second start becomes the start's parameters.
     */
    public static void handleDuplicateRun(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            Map<String, String> params = new HashMap<>();
            for (String key : data.getQueryParameterNames()) {
                params.put(key, data.getQueryParameter(key));
            }
            AppStartupParamsMgr.instance().putParams(params);
        }
    }
}
