/*
 * Sends settings changes as one "settings" request carrying the message's codes and values. A
 * "text" field in the answer means failure with that text; without it, the change succeeded.
 */
package ob;

import java.util.LinkedHashMap;
import java.util.Map;

import control.AppContext;
import t5.SettingsCallback;

/**
 * Sends settings changes to the server; its answer goes to the callback.
 */
public class SettingsClient {
    public static void send(SettingsMessage message, SettingsCallback callback) {
        Map<String, String> request = new LinkedHashMap<>(message.values());
        // Put after the values, so a setting code named "type" is overwritten.
        request.put("type", "settings");
        AppContext.instance().sendRequest(request, response -> {
            String error = response.data().get("text");
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onFailure(error);
            }
        });
    }
}
