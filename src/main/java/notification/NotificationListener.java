package notification;

import java.util.List;

/**
 * Hears the user's notifications list: its total, then the notifications, or an error.
 */
public interface NotificationListener {
    void onError(String errorMsg);

    void onTotal(int total);

    void onLoaded(int loaded, List<Notification> notifications);
}
