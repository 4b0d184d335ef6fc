package messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import alerts.HaltedAlertCallback;
import control.AppContext;
import ha.PortalNotification;
import message.ResponseMessage;
import notifications.NotificationUIManager;
import ob.AsyncToastMessage;
import protocol.MessageHandler;
import utils.AppLogger;

/**
 * The app's handling of the server's own messages: a "halted" message tells the user that trading
 * stopped, and a notification shows on the top screen.
 */
public class AppMessageHandler implements MessageHandler {
    @Override
    public void onMessage(ResponseMessage message) {
        String halted = message.data().get("halted");
        HaltedAlertCallback callback = AppContext.instance().alertCallback();
        if ("notification".equals(message.data().get("type"))) {
            NotificationUIManager.show(notification(message.data()));
        } else if (halted != null && callback != null && callback.canShow()) {
            callback.onHalted(halted);
        } else {
            AppLogger.debug("Server message: " + message);
        }
    }

    /**
     * The notification with its actions ("actionCount", "action.N.caption" and "action.N.url"); one
     * with a "portalId" is the account management portal's.
     */
    private static AsyncToastMessage notification(Map<String, String> data) {
        List<AsyncToastMessage.Action> actions = new ArrayList<>();
        int count = Integer.parseInt(data.getOrDefault("actionCount", "0"));
        for (int i = 0; i < count; i++) {
            actions.add(new AsyncToastMessage.Action(data.get("action." + i + ".caption"), data.get("action." + i + ".url")));
        }
        String portalId = data.get("portalId");
        return portalId != null
                ? new PortalNotification(portalId, data.get("title"), data.get("message"), data.get("link"), data.get("linkCaption"), actions)
                : new AsyncToastMessage(data.get("title"), data.get("message"), data.get("link"), data.get("displayRule"), actions);
    }
}
