/*
 * Stand-in for the analytics service, which is not part of this build: the events go to the log.
 */
package atws.shared.app;

import utils.AppLogger;

/**
 * The app's usage events.
 */
public class Analytics {
    public enum Event {
        AB_FEATURES
    }

    public static void logEvent(Event event) {
        AppLogger.log("Analytics event " + event, true);
    }
}
