/*
 * Runs the session's tasks one at a time, in the order posted, on one daemon thread shared through
 * a single instance; isCurrentThread tells code whether it already runs there.
 */
package atws.shared.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread the session's work runs on, one task after another.
 */
public class WorkerThread {
    private static final WorkerThread INSTANCE = new WorkerThread();

    private volatile Thread m_thread;
    /**
     * The factory records the thread it makes, so isCurrentThread answers false until the first
     * post starts it.
     */
    private final ExecutorService m_executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "WorkerThread");
        thread.setDaemon(true);
        m_thread = thread;
        return thread;
    });

    public static WorkerThread instance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        m_executor.execute(task);
    }

    public boolean isCurrentThread() {
        return Thread.currentThread() == m_thread;
    }
}
