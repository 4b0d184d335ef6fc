package atws.shared.app;

/**
 * Runs the work of the start off the main thread.
 */
public class StartupScheduler {
    /**
     * @param task what to run, or null.
     * @param now run it at once, else after the work already queued.
     * @param onDone run after the task, or null.
     */
    public static void schedule(Runnable task, boolean now, Runnable onDone) {
        Runnable work = () -> {
            if (task != null) {
                task.run();
            }
            if (onDone != null) {
                onDone.run();
            }
        };
        if (now) {
            work.run();
        } else {
            AppExecutor.getInstance().execute(work);
        }
    }
}
