package notifications;

/**
 * Where the app's notifications show.
 */
public interface NotificationHost {
    void post(Runnable r);

    boolean isEnabled();

    boolean isReady();
}
