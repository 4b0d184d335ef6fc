package services;

import feeds.FeedManager;
import control.AppContext;

/**
 * Starts the background services of a logged-in session: the news feeds.
 */
public class ServiceStarter {
    public static void start() {
        if (AppContext.instance().isLoggedIn()) {
            FeedManager.instance().subscribe();
        }
    }
}
