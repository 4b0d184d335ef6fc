package actions;

import java.util.HashMap;
import java.util.Map;

/**
 * Names the app uses in texts, by key; a text refers to one as "${key}".
 */
public class ActionKeys {
    public static final String RECURR_INV = "RECURR_INV";

    private static final Map<String, String> s_values = new HashMap<>();

    static {
        s_values.put(RECURR_INV, "Recurring Investments");
    }

    public static String getKey(String key) {
        return s_values.get(key);
    }
}
