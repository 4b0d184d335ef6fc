package support;

import utils.AppLogger;

/**
 * The support actions the user takes, in the log for the support.
 */
public class SupportActions {
    public static void track(String action) {
        AppLogger.log("Support action: " + action, true);
    }
}
