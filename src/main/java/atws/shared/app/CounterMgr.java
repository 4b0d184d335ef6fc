/*
 * Counts events per type in a static map keyed by the enum's name, guarded by the class lock.
 */
package atws.shared.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Counters of the user's session, such as open orders.
 */
public class CounterMgr {
    private static final Map<String, Integer> s_counters = new HashMap<>();

    /**
     * What is counted.
     */
    public enum CounterType {
        ORDER_SUBMIT
    }

    public static synchronized void increment(CounterType type) {
        // merge stores 1 on the first call and adds 1 after that, so two calls make count return
        // 2.
        s_counters.merge(type.name(), 1, Integer::sum);
    }

    public static synchronized int count(CounterType type) {
        return s_counters.getOrDefault(type.name(), 0);
    }

    public static synchronized void clear() {
        s_counters.clear();
    }
}
