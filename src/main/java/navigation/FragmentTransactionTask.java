package navigation;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import utils.AppLogger;

/**
 * Work that changes the fragments of a manager: it runs on the main thread, once the manager may
 * take transactions; a destroyed manager runs nothing.
 */
public abstract class FragmentTransactionTask {
    private final FragmentManager m_fragmentManager;

    public FragmentTransactionTask(FragmentManager fragmentManager) {
        m_fragmentManager = fragmentManager;
    }

    protected abstract void execute();

    public void start() {
        new Handler(Looper.getMainLooper()).post(this::run);
    }

    private void run() {
        if (m_fragmentManager.isDestroyed()) {
            AppLogger.warn(getClass().getName() + ": the fragment manager is gone");
        } else if (m_fragmentManager.isStateSaved()) {
            new Handler(Looper.getMainLooper()).postDelayed(this::run, 100);
        } else {
            execute();
        }
    }
}
