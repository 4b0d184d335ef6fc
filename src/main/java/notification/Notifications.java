package notification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import control.AppContext;

/**
 * The user's notifications list on the server: asked for once, and marked read.
 */
public class Notifications {
    public static final Notifications INSTANCE = new Notifications();

    /**
     * Asks for the list once; the listener hears it on the connection's thread.
     */
    public void requestNotifications(NotificationListener listener) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "fyis");
        // The answer may come before sendRequest returns: the request's own map holds its id.
        AppContext.instance().sendRequest(request, response -> {
            AppContext.instance().cancelRequest(request.get("id"));
            if (response.data().containsKey("text")) {
                listener.onError(response.data().get("text"));
                return;
            }
            List<Notification> notifications = new ArrayList<>();
            for (Map<String, String> row : response.rows()) {
                notifications.add(new Notification(row));
            }
            listener.onTotal(notifications.size());
            listener.onLoaded(notifications.size(), notifications);
        });
    }

    /**
     * Marks the notification of the id read ("all": each of them).
     */
    public void markRead(String notificationId) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "fyiRead");
        request.put("fyiId", notificationId);
        AppContext.instance().sendRequest(request, response -> {
        });
    }
}
