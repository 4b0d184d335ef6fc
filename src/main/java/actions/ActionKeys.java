package actions;

import java.util.HashMap;
import java.util.Map;

import atws.app.R;
import atws.shared.app.AppContext;

/**
 * Names the app uses in texts, by key; a text refers to one as "${key}". The values come from the
 * string resources.
 */
public class ActionKeys {
    public static final String RECURR_INV = "RECURR_INV";

    private static final Map<String, Integer> KEYS = new HashMap<>();
    private static final Map<String, String> s_values = new HashMap<>();

    static {
        KEYS.put(RECURR_INV, R.string.RECURRING_INVESTMENTS);
        KEYS.put("mobileTws", R.string.app_name);
        KEYS.put("companyEmail", R.string.COMPANY_EMAIL);
        KEYS.put("companyNameShort", R.string.COMPANY_NAME_SHORT);
        KEYS.put("companyNameLocal", R.string.COMPANY_NAME_SHORT);
    }

    /**
     * Reads the values of the keys from the resources.
     */
    public static synchronized void init() {
        for (Map.Entry<String, Integer> key : KEYS.entrySet()) {
            s_values.put(key.getKey(), AppContext.instance().context().getString(key.getValue()));
        }
    }

    public static synchronized String getKey(String key) {
        if (s_values.isEmpty()) {
            init();
        }
        return s_values.get(key);
    }

    /**
     * The value of "${key}"; other text stays as it is.
     */
    public static String resolve(String placeholder) {
        if (placeholder.startsWith("${") && placeholder.endsWith("}")) {
            String value = getKey(placeholder.substring(2, placeholder.length() - 1));
            return value != null ? value : placeholder;
        }
        return placeholder;
    }

    /**
     * The text with the placeholder replaced by its value.
     */
    public static String replaceKey(String text, String placeholder) {
        return text.replace(placeholder, resolve(placeholder));
    }
}
