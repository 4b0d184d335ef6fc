package atws.shared.app;

/**
 * Whether the app's services run: from the platform's start until its shutdown.
 */
public class AppServices {
    private static volatile boolean s_started;

    public static void startup() {
        s_started = true;
    }

    public static void shutdown() {
        s_started = false;
    }

    public static boolean isStarted() {
        return s_started;
    }
}
