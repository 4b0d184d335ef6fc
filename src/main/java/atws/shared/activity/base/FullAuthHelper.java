package atws.shared.activity.base;

import android.app.Activity;
import android.content.Context;

import atws.shared.app.AppContext;
import atws.shared.util.Action;
import ssoserver.SsoAction;

/**
 * Runs an action that needs the full login: at once in a read-write session, else after the full
 * login that it starts.
 */
public class FullAuthHelper {
    public static void runAfterFullAuth(Activity activity, SsoAction sessionType, Action<Context> action) {
        AppContext client = AppContext.instance();
        if (client.isReadOnly()) {
            client.setPendingCallback(action);
            RoRwSwitchLogic.startFullAuth(activity);
        } else {
            action.run(activity);
        }
    }
}
