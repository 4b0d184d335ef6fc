package control;

/**
 * The session of the app: what the server told about the account and the app.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private final MenuSettings m_menuSettings = new MenuSettings();
    private final AppConfig m_config = new AppConfig();
    private AppFeatures m_features;

    public static AppContext instance() {
        return INSTANCE;
    }

    /**
     * The features of the logged-in account, or null before a login.
     */
    public AppFeatures features() {
        return m_features;
    }

    public void features(AppFeatures features) {
        m_features = features;
    }

    public MenuSettings menuSettings() {
        return m_menuSettings;
    }

    public AppConfig config() {
        return m_config;
    }
}
