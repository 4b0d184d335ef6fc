package atws.shared.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, one task at a time in the order given.
 */
public class AppExecutor {
    private static final AppExecutor INSTANCE = new AppExecutor();

    private final ExecutorService m_executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AppExecutor");
        thread.setDaemon(true);
        return thread;
    });

    public static AppExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        m_executor.execute(task);
    }
}
