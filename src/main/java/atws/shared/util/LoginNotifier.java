/*
 * Broadcasts a login only within the app's own process, through LocalBroadcastManager.
 */
package atws.shared.util;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import atws.shared.app.AppContext;

/**
 * Tells the app's screens that a login succeeded.
 */
public class LoginNotifier {
    /**
     * Receivers must register a filter for this exact action string to hear notifyLoggedIn.
     */
    public static final String ACTION_LOGGED_IN = "atws.app.LOGGED_IN";

    public static void notifyLoggedIn() {
        LocalBroadcastManager.getInstance(AppContext.instance().context()).sendBroadcast(new Intent(ACTION_LOGGED_IN));
    }
}
