/*
 * Ends the app through one shared instance: exit logs the reason, finishes the top activity and
 * those below it in its task, then kills the process.
 */
package control;

import android.app.Activity;

import activity.ActivityTracker;
import utils.AppLogger;

/**
 * Ends the app: the activities finish and the process is killed.
 */
public class ExitController {
    private static final ExitController INSTANCE = new ExitController();

    public static ExitController instance() {
        return INSTANCE;
    }

    public void exit(String reason) {
        AppLogger.log("Exit: " + reason, true);
        Activity top = ActivityTracker.topActivity();
        if (top != null) {
            top.finishAffinity();
        }
        // Runs even when no activity is tracked, so the process ends either way.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
