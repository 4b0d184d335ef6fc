package atws.app;

import android.app.Application;

import activity.ActivityTracker;
import app.attrs.AppBridge;
import app.attrs.AppClient;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.UserStorage;
import utils.AppCache;
import utils.BridgeApi;

/**
 * The application: when the process starts it creates the client of the session, opens the
 * device-wide settings and storage, and tracks the activities, and makes the bridge of the shared modules. The startup screen starts the
 * platform.
 */
public class TwsApp extends Application {
    private static TwsApp s_instance;

    private Runnable m_pendingAction;
    private Runnable m_callback;
    private boolean m_launcherDone;
    private Throwable m_startupError;
    private BridgeApi m_bridge;

    /**
     * The storage of the device can't be read; the app can't start.
     */
    public static class InvalidDataStateException extends RuntimeException {
        public InvalidDataStateException(String message) {
            super(message);
        }
    }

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
        UserStorage.init(this);
        m_bridge = new AppBridge();
    }

    /**
     * What the app's shared modules ask of the app.
     */
    public BridgeApi bridge() {
        return m_bridge;
    }

    /**
     * What to do once the app is ready, or null.
     */
    public void setPendingAction(Runnable action) {
        m_pendingAction = action;
    }

    /**
     * Run when the platform finishes its start, or null.
     */
    public void setCallback(Runnable callback) {
        m_callback = callback;
    }

    public void setLauncherDone(boolean done) {
        m_launcherDone = done;
    }

    public boolean isLauncherDone() {
        return m_launcherDone;
    }

    /**
     * The error that stopped the start, or null.
     */
    public Throwable getStartupError() {
        return m_startupError;
    }

    public void setStartupError(Throwable error) {
        m_startupError = error;
    }

    /**
     * Lets go of what the app held for the platform.
     */
    public void release() {
        m_pendingAction = null;
        m_callback = null;
        m_launcherDone = false;
    }
}
