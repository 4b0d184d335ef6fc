package utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Tasks that run once after a delay.
 */
public class DelayedTasks {
    private static final Handler s_handler = new Handler(Looper.getMainLooper());

    public static void schedule(String name, long delayMillis, Runnable task) {
        s_handler.postDelayed(task, delayMillis);
    }
}
