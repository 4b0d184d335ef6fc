package atws.app;

import android.app.Application;

import activity.ActivityTracker;
import app.attrs.AppClient;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.SharedPersistentStorage;
import utils.AppCache;

/**
 * The application: when the process starts it creates the client of the session, opens the
 * device-wide settings and storage, and tracks the activities.
 */
public class TwsApp extends Application {
    private static TwsApp s_instance;

    private Runnable m_pendingAction;

    public static TwsApp instance() {
        return s_instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        s_instance = this;
        AppClient.getInstance().init(this);
        ActivityTracker.instance().start(this);
        AppCache.create(this);
        AppSettings.initialize(this);
        AppSettings.instance.applyStartupMigrations();
        SharedPersistentStorage.setInstance(new SharedPersistentStorage(this) { });
    }

    /**
     * What to do once the app is ready, or null.
     */
    public void setPendingAction(Runnable action) {
        m_pendingAction = action;
    }
}
