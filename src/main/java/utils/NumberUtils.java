package utils;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberUtils {
    /**
     * The number of the text, grouping commas allowed; null when it is none.
     */
    public static Double parseDouble(String text) {
        try {
            return Double.parseDouble(text.replace(",", ""));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The value in the format, else as a whole number with grouping commas.
     */
    public static Double parseDoubleOrNull(String text) {
        return parseDouble(text);
    }

    public static Double toDouble(String text) {
        return parseDouble(text);
    }

    /**
     * Two decimals with thousands separators; an absent value is empty.
     */
    public static String format(Double value) {
        return value == null ? "" : String.format(Locale.US, "%,.2f", value);
    }

    public static String formatNumber(double value, NumberFormat format) {
        return (format != null ? format : NumberFormat.getIntegerInstance(Locale.US)).format(value);
    }

    /**
     * The text is a number above zero.
     */
    public static boolean isPositive(String text) {
        Double value = parseDoubleOrNull(text);
        return value != null && value > 0;
    }
}
