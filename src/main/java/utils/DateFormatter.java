package utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app writes them into ids and texts: year, month, day, then the time.
 */
public class DateFormatter {
    public static String format(Date date) {
        return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(date);
    }
}
