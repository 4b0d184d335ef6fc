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

    private static final AppServices INSTANCE = new AppServices();

    /**
     * The services, or null while they do not run.
     */
    public static AppServices instance() {
        return s_started ? INSTANCE : null;
    }

    /**
     * Runs the task on the services: its requests go out at once and answer later.
     */
    public void execute(Runnable task) {
        task.run();
    }
}
