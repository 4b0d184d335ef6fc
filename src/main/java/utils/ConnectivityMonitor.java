/*
 * Answers whether the device has a connected network through one shared instance; each isOnline
 * call asks ConnectivityManager afresh, and reset clears the stored last answer.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import atws.shared.app.AppContext;

/**
 * Whether the device has a network.
 */
public class ConnectivityMonitor {
    private static final ConnectivityMonitor INSTANCE = new ConnectivityMonitor();

    private Boolean m_lastOnline;

    public static ConnectivityMonitor instance() {
        return INSTANCE;
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.instance().context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline, so the call
        // returns false rather than failing.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        m_lastOnline = network != null && network.isConnected();
        return m_lastOnline;
    }

    /**
     * Forgets the last answer.
     */
    public void reset() {
        m_lastOnline = null;
    }
}
