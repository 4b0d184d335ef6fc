package allocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the allocation groups of the accounts for the session, by key.
 */
public class AllocationCache {
    private static final Map<String, String> s_values = new ConcurrentHashMap<>();

    public static void put(String key, String value) {
        s_values.put(key, value);
    }

    public static String get(String key) {
        return s_values.get(key);
    }

    /**
     * Another login starts empty.
     */
    public static void clear() {
        s_values.clear();
    }
}
