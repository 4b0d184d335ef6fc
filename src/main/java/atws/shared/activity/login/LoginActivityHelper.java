package atws.shared.activity.login;

import android.content.Context;

import atws.shared.app.AppContext;
import utils.AppLogger;

/**
 * Readies a login: the gateway address is read from the settings again.
 */
public class LoginActivityHelper {
    public static void prepare(Context context) {
        AppLogger.debug("Login prepared in " + context);
        AppContext.resetConnectionManager();
    }
}
