package linked;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the accounts linked to the user's for the session, by key.
 */
public class LinkedAccounts {
    private static final Map<String, String> s_values = new ConcurrentHashMap<>();

    /**
     * Another login starts empty.
     */
    public static void clear() {
        s_values.clear();
    }
}
