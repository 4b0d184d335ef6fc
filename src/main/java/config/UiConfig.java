package config;

import android.content.res.Configuration;

import atws.shared.app.AppContext;

/**
 * How the screens lay out: tablets show more at once.
 */
public class UiConfig {
    private static boolean s_tablet;

    public static void initialize() {
        Configuration configuration = AppContext.instance().context().getResources().getConfiguration();
        s_tablet = configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean isTablet() {
        return s_tablet;
    }
}
