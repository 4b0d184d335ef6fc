package atws.shared.app;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of the app's main thread: work posted here runs there, one task after another.
 */
public class AppHandler extends Handler {
    private static final AppHandler INSTANCE = new AppHandler();

    private AppHandler() {
        super(Looper.getMainLooper());
    }

    public static AppHandler getInstance() {
        return INSTANCE;
    }
}
