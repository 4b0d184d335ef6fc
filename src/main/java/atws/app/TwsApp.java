package atws.app;

import android.app.Application;

import atws.shared.app.AppContext;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.SharedPersistentStorage;

/**
 * The application: it opens the device-wide settings and storage when the process starts.
 */
public class TwsApp extends Application {
    private static TwsApp s_instance;

    public static TwsApp instance() {
        return s_instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        s_instance = this;
        AppContext.instance().init(this);
        AppSettings.initialize(this);
        AppSettings.instance.applyStartupMigrations();
        SharedPersistentStorage.setInstance(new SharedPersistentStorage(this) { });
    }
}
