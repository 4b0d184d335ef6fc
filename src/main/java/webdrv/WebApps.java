package webdrv;

import java.util.EnumMap;
import java.util.Map;

/**
 * The web apps of the session, with the url of each.
 */
public class WebApps {
    private static final Map<RestWebAppType, String> s_urls = new EnumMap<>(RestWebAppType.class);

    public static void register(RestWebAppType type, String url) {
        s_urls.put(type, url);
    }

    /**
     * The url of the web app, or null when the session has none.
     */
    public static String find(RestWebAppType type) {
        return s_urls.get(type);
    }
}
