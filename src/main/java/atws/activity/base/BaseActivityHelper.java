package atws.activity.base;

import app.attrs.AppClient;

/**
 * What the screens share at the start: no halted-trading message is left from an earlier run.
 */
public class BaseActivityHelper {
    public static void init() {
        AppClient.getInstance().getHaltedMessageList().clear();
    }
}
