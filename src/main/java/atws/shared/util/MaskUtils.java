package atws.shared.util;

/**
 * Masks private values for the log: all but the first and the last three characters become "*".
 */
public class MaskUtils {
    public static String mask(String value) {
        if (value == null || value.length() <= 4) {
            return value;
        }
        StringBuilder masked = new StringBuilder().append(value.charAt(0));
        for (int i = 1; i < value.length() - 3; i++) {
            masked.append('*');
        }
        return masked.append(value, value.length() - 3, value.length()).toString();
    }
}
