/*
 * Checks each network broadcast it receives and may reconnect the session.
 */
package atws.shared.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import utils.AppLogger;
import utils.ConnectivityMonitor;

/**
 * When the network comes back, a session that lost its connection connects again.
 */
public class NetworkStateReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppContext client = AppContext.instance();
        // All four conditions must hold: online, a client, a login state, and a session that is
        // not ready. A broadcast while the session is ready, or one after logout, does nothing.
        if (ConnectivityMonitor.instance().isOnline() && client != null && client.getLoginState() != null
                && !control.AppContext.instance().isReady()) {
            AppLogger.log("Network is back: connecting again", true);
            control.AppContext.instance().reconnect();
        }
    }
}
