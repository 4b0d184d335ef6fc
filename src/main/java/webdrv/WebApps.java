package webdrv;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The web apps of the session, with the url of each.
 */
public class WebApps {
    private static final Map<RestWebAppType, String> s_urls = new EnumMap<>(RestWebAppType.class);
    private static final List<Runnable> s_listeners = new CopyOnWriteArrayList<>();

    public static void register(RestWebAppType type, String url) {
        s_urls.put(type, url);
        for (Runnable listener : s_listeners) {
            listener.run();
        }
    }

    /**
     * The listener runs whenever a web app is registered.
     */
    public static void addListener(Runnable listener) {
        s_listeners.add(listener);
    }

    public static void removeListener(Runnable listener) {
        s_listeners.remove(listener);
    }

    /**
     * The url of the web app, or null when the session has none.
     */
    public static String find(RestWebAppType type) {
        return s_urls.get(type);
    }
}
