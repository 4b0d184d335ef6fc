package settings;

/**
 * The screen that hosts the settings pages.
 */
public interface SettingsActivityHost {
    /**
     * The auto-reconnect preference shows the app's setting again.
     */
    void syncAutoReconnectPreference();
}
