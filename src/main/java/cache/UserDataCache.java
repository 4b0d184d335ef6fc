package cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps data of the logged-in user for the session, by key.
 */
public class UserDataCache {
    private static final Map<String, String> s_values = new ConcurrentHashMap<>();

    /**
     * Another login starts empty.
     */
    public static void clear() {
        s_values.clear();
    }
}
