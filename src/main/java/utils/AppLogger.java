package utils;

import android.util.Log;

/**
 * The app's log: every message goes to the Android log under one tag.
 */
public class AppLogger {
    public static final String TAG = "atws";

    public static boolean isDebugEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static boolean isInfoEnabled() {
        return Log.isLoggable(TAG, Log.INFO);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * @param always true writes the message even when the tag's level is above INFO.
     */
    public static void log(String message, boolean always) {
        if (always || Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, message);
        }
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    /**
     * @param always true writes the message even when the tag's level is above DEBUG.
     */
    public static void debug(String message, boolean always) {
        if (always || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, message);
        }
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void err(String message) {
        error(message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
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
