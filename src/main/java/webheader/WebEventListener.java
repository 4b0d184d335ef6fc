package webheader;

import org.json.JSONObject;

import utils.AppLogger;

/**
 * Hears the page's header events. The page sends them as the "native_header" action whose "data"
 * names the "event" and, for a button, its "type", "message" and "data"; for a new address, its
 * "url".
 */
public abstract class WebEventListener {

    public void onUrlChanged(String url) {
    }

    public void onButtonAdded(String type, String message, String data) {
    }

    public void onButtonsHidden() {
    }

    public void onButtonsRemoved() {
    }

    public void onBackButtonSet(String type, String message, String data) {
    }

    public void onBackButtonRemoved() {
    }

    public void onBackButtonHidden() {
    }

    public void onReset() {
    }

    /**
     * Calls the listener's method for the message's event.
     */
    public void dispatch(JSONObject message) {
        JSONObject event = message == null ? null : message.optJSONObject("data");
        if (event == null) {
            AppLogger.warn("WebEventListener.dispatch: no header event in " + message);
            return;
        }
        String type = event.optString("type", null);
        String text = event.optString("message", null);
        String data = event.optString("data", null);
        switch (event.optString("event")) {
            case "url_changed":
                onUrlChanged(event.optString("url", null));
                break;
            case "button_added":
                onButtonAdded(type, text, data);
                break;
            case "buttons_hidden":
                onButtonsHidden();
                break;
            case "buttons_removed":
                onButtonsRemoved();
                break;
            case "back_button_set":
                onBackButtonSet(type, text, data);
                break;
            case "back_button_removed":
                onBackButtonRemoved();
                break;
            case "back_button_hidden":
                onBackButtonHidden();
                break;
            case "reset":
                onReset();
                break;
            default:
                AppLogger.warn("WebEventListener.dispatch: unknown header event " + event);
        }
    }
}
