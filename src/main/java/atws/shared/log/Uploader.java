package atws.shared.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import atws.shared.app.CrashHandler;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.SharedPersistentStorage;
import text.StringUtils;
import utils.AppLogger;

/**
 * The log of a crash: shown, copied, and uploaded to the log-upload URL.
 */
public class Uploader {
    /**
     * The report of the last crash, or an empty text.
     */
    public static String getSystemLog() {
        return StringUtils.notNull(CrashHandler.crashReport());
    }

    /**
     * The upload URL of the settings, else the one of the server or the app.
     */
    public static String uploadUrl() {
        String url = AppSettings.instance.getLogUploadUrl();
        return StringUtils.isNotEmpty(url) ? url : SharedPersistentStorage.getLogUploadUrl();
    }

    /**
     * Posts the log on its own thread; then runs done or failed on the activity's thread.
     */
    public static void uploadErrorReport(Activity activity, Runnable done, Runnable failed) {
        String log = getSystemLog();
        String url = uploadUrl();
        Thread thread = new Thread(() -> {
            boolean ok;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(5000);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(log.getBytes(StandardCharsets.UTF_8));
                }
                ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                connection.disconnect();
            } catch (IOException e) {
                AppLogger.error("Log upload to " + url + " failed", e);
                ok = false;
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
