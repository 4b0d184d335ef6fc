package atws.shared.activity.config;

/**
 * The settings, by page.
 */
public class SettingsBuilder {
    /**
     * A page of the settings.
     */
    public enum SettingScreen {
        DISPLAY
    }
}
