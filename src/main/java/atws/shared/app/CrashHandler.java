/*
 * Installed as the default uncaught exception handler, it writes the thread's name and stack trace
 * to a file in the app's files directory, then passes the crash on to the handler it replaced. The
 * static methods check, read or delete that same file, and restartProcess may relaunch the app
 * before it kills the process.
 */
package atws.shared.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import utils.AppLogger;

/**
 * Keeps the report of an uncaught crash in the app's files; the launcher shows it at the next
 * start.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String REPORT_FILE = "crash_report.txt";

    private final Thread.UncaughtExceptionHandler m_next;

    private CrashHandler(Thread.UncaughtExceptionHandler next) {
        m_next = next;
    }

    public static void install() {
        // The instanceof check keeps a second install from chaining the handler to itself, which
        // would write the report twice.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        }
    }

    /**
     * The report's file: in the app's files, known before the platform starts.
     */
    private static File report() {
        Context context = AppContext.instance().context();
        return context == null ? null : new File(context.getFilesDir(), REPORT_FILE);
    }

    public static boolean hasCrashReport() {
        return report() != null && report().exists();
    }

    public static String crashReport() {
        try {
            // A read failure gives null, just as a missing file does.
            return hasCrashReport() ? new String(java.nio.file.Files.readAllBytes(report().toPath())) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static void clearCrashReport() {
        if (hasCrashReport() && !report().delete()) {
            AppLogger.warn("Crash report not deleted");
        }
    }

    /**
     * Starts the app again in a new process, when asked to.
     */
    public static void restartProcess(boolean restart) {
        Context context = AppContext.instance().context();
        if (restart && context != null) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // NEW_TASK lets the launch start from a context that may not be an activity, and
                // CLEAR_TASK drops the old screens.
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }
        // The process is killed whether or not a restart was asked for or launched.
        BaseTwsPlatform.killVm();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try (PrintWriter out = new PrintWriter(new FileWriter(report()))) {
            out.println("Thread " + thread.getName());
            out.println(Log.getStackTraceString(e));
        } catch (IOException | RuntimeException io) {
            AppLogger.error("Crash report not written", io);
        }
        if (m_next != null) {
            m_next.uncaughtException(thread, e);
        }
    }
}
