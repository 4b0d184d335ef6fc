package atws.shared.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Counters of the user's session, such as open orders.
 */
public class CounterMgr {
    private static final Map<String, Integer> s_counters = new HashMap<>();

    public static void clear() {
        s_counters.clear();
    }
}
