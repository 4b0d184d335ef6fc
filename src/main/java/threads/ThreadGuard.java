package threads;

import android.os.Looper;

/**
 * Which thread code runs on.
 */
public class ThreadGuard {
    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
