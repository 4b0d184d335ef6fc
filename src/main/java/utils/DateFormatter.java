package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times as the server reads them (an alert's TIME condition) and as ids carry them:
 * yyyyMMdd-HH:mm:ss in UTC.
 */
public class DateFormatter {
    public static final String PATTERN = "yyyyMMdd-HH:mm:ss";

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    public static String format(long epochMillis) {
        return format().format(new java.util.Date(epochMillis));
    }

    public static String format(java.util.Date date) {
        return format(date.getTime());
    }

    /**
     * The time in milliseconds, or -1 where the text is not in the pattern.
     */
    public static long parse(String text) {
        try {
            return text == null ? -1 : format().parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
