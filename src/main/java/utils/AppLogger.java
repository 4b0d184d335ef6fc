package utils;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Locale;

/**
 * The app's log: every message goes to the Android log under one tag, and the latest lines are
 * kept for the problem reports.
 */
public class AppLogger {
    public static final String TAG = "atws";
    private static final int KEPT_LINES = 2000;
    private static final ArrayDeque<String> s_kept = new ArrayDeque<>();

    /**
     * The lines that the app logged last, oldest first, each with its time and level.
     */
    public static String recentLog() {
        synchronized (s_kept) {
            return String.join("\n", s_kept);
        }
    }

    /**
     * Keeps the line, with the error's stack where there is one, and returns the message.
     */
    private static String keep(char level, String message, Throwable t) {
        String line = String.format(Locale.US, "%tT.%<tL %c %s", System.currentTimeMillis(), level, message);
        synchronized (s_kept) {
            if (s_kept.size() == KEPT_LINES) {
                s_kept.removeFirst();
            }
            s_kept.addLast(t == null ? line : line + "\n" + Log.getStackTraceString(t));
        }
        return message;
    }

    public static boolean isDebugEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static boolean isInfoEnabled() {
        return Log.isLoggable(TAG, Log.INFO);
    }

    public static void log(String message) {
        Log.i(TAG, keep('I', message, null));
    }

    /**
     * @param always true writes the message even when the tag's level is above INFO.
     */
    public static void log(String message, boolean always) {
        if (always || Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, keep('I', message, null));
        }
    }

    public static void debug(String message) {
        Log.d(TAG, keep('D', message, null));
    }

    /**
     * @param always true writes the message even when the tag's level is above DEBUG.
     */
    public static void debug(String message, boolean always) {
        if (always || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, keep('D', message, null));
        }
    }

    public static void warn(String message) {
        Log.w(TAG, keep('W', message, null));
    }

    public static void err(String message) {
        error(message);
    }

    public static void error(String message) {
        Log.e(TAG, keep('E', message, null));
    }

    public static void error(Throwable t) {
        Log.e(TAG, keep('E', String.valueOf(t), t), t);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, keep('E', message, t), t);
    }

    /**
     * "true" or "false", else the default.
     */
    public static boolean toBoolean(Boolean value, boolean defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static boolean parseBoolean(String value, boolean defaultValue) {
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * A condition that may be unknown: null counts as false.
     */
    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    /**
     * The value, or the default where it is null.
     */
    public static boolean booleanValue(Boolean value, boolean defaultValue) {
        return value == null ? defaultValue : value;
    }
}
