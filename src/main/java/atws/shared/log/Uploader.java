package atws.shared.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import atws.app.R;
import atws.shared.app.CrashHandler;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.SharedPersistentStorage;
import atws.shared.util.BaseUIUtil;
import text.StringUtils;
import utils.AppLogger;

/**
 * The app's log, with the report of a crash: shown, copied, and uploaded to the log-upload URL.
 */
public class Uploader {
    /**
     * The report of the last crash, if there is one, and the app's log.
     */
    public static String getSystemLog() {
        String crash = CrashHandler.crashReport();
        return (crash == null ? "" : crash + "\n") + AppLogger.recentLog();
    }

    /**
     * The upload URL of the settings, else the one of the server or the app.
     */
    public static String uploadUrl() {
        String url = AppSettings.instance.getLogUploadUrl();
        return StringUtils.isNotEmpty(url) ? url : SharedPersistentStorage.getLogUploadUrl();
    }

    /**
     * The kind of log that is sent: USER is the one the user reports a problem with.
     */
    public enum LogType {
        USER
    }

    /**
     * Posts the log of the given kind, named on its first line; with notify, a toast tells that
     * the upload starts. A failed upload says so in a dialog.
     */
    public static void uploadLogs(Activity activity, boolean notify, LogType type) {
        if (notify) {
            Toast.makeText(activity, R.string.UPLOAD_TOAST, Toast.LENGTH_SHORT).show();
        }
        post(activity, type + "\n" + getSystemLog(), () -> { }, () -> BaseUIUtil.createUploadFailedDialog(activity, false).show());
    }

    /**
     * Posts the log on its own thread; then runs done or failed on the activity's thread.
     */
    public static void uploadErrorReport(Activity activity, Runnable done, Runnable failed) {
        post(activity, getSystemLog(), done, failed);
    }

    private static void post(Activity activity, String log, Runnable done, Runnable failed) {
        String url = uploadUrl();
        Thread thread = new Thread(() -> {
            boolean ok;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(5000);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(log.getBytes(StandardCharsets.UTF_8));
                }
                ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (IOException e) {
                AppLogger.error("Log upload to " + url + " failed", e);
                ok = false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            activity.runOnUiThread(ok ? done : failed);
        }, "Uploader");
        thread.setDaemon(true);
        thread.start();
    }

    public static Dialog createDataDialog(Activity activity) {
        return new AlertDialog.Builder(activity).setMessage(getSystemLog()).setPositiveButton(android.R.string.ok, null).create();
    }
}
