package utils;

import java.util.Locale;

/**
 * Numbers as the app shows them.
 */
public class NumberUtils {
    /**
     * Two decimals with thousands separators; an absent value is empty.
     */
    public static String format(Double value) {
        return value == null ? "" : String.format(Locale.US, "%,.2f", value);
    }
}
