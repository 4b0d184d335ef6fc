package allocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the allocation groups of the accounts for the session, by key.
 */
public class AllocationCache {
    private static final Map<String, String> s_values = new ConcurrentHashMap<>();

    /**
     * Another login starts empty.
     */
    public static void clear() {
        s_values.clear();
    }
}
