package app.attrs;

import atws.shared.persistent.AppSettings;
import text.StringUtils;
import webdrv.RestWebAppType;
import webdrv.WebApps;

/**
 * The app's own start steps: the web apps that the settings give an address to are registered.
 */
public class AppInitializer {
    public static void initialize() {
        for (RestWebAppType type : RestWebAppType.values()) {
            String url = AppSettings.instance.getBaseUrl(type.codeName());
            if (StringUtils.isNotEmpty(url)) {
                WebApps.register(type, url);
            }
        }
    }
}
