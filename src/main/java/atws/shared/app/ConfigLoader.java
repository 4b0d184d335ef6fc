package atws.shared.app;

import atws.shared.persistent.AppSettings;

/**
 * Loads the session's configuration from the settings: whether the legacy menu shows.
 */
public class ConfigLoader {
    public static void load() {
        control.AppContext.instance().menuSettings().setShowLegacyMenu(AppSettings.instance.isLegacyMenuShown());
    }
}
