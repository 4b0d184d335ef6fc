package messages;

import alerts.HaltedAlertCallback;
import control.AppContext;
import message.ResponseMessage;
import protocol.MessageHandler;
import utils.AppLogger;

/**
 * The app's handling of the server's own messages: a "halted" message tells the user that trading
 * stopped.
 */
public class AppMessageHandler implements MessageHandler {
    @Override
    public void onMessage(ResponseMessage message) {
        String halted = message.data().get("halted");
        HaltedAlertCallback callback = AppContext.instance().alertCallback();
        if (halted != null && callback != null && callback.canShow()) {
            callback.onHalted(halted);
        } else {
            AppLogger.debug("Server message: " + message);
        }
    }
}
