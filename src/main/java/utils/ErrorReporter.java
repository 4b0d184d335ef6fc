package utils;

/**
 * Reports an error that the app goes on after: it is written to the log with its stack trace.
 */
public class ErrorReporter {
    public static void report(Throwable t) {
        AppLogger.error("Reported error: " + t, t);
    }
}
