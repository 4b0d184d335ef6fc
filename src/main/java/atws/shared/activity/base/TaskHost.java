package atws.shared.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import atws.activity.webdrv.WebPageActivity;
import atws.shared.app.AppExecutor;
import atws.shared.persistent.SharedPersistentStorage;
import atws.shared.util.BaseUIUtil;
import utils.AppLogger;

/**
 * Runs a screen's tasks: those that work in the background and those that need the screen, and
 * opens the web app pages they lead to.
 */
public class TaskHost {
    private final Activity m_activity;

    public TaskHost(Activity activity) {
        m_activity = activity;
    }

    /**
     * The screen, while it is not finishing; else null.
     */
    public Activity activity() {
        return m_activity.isFinishing() ? null : m_activity;
    }

    /**
     * The task is done: its cancel no longer runs.
     */
    public void finishTask(Task task) {
        task.m_finished = true;
    }

    public WebAppPages webApps() {
        return new WebAppPages();
    }

    /**
     * Opens the page in the app's web page screen, titled.
     *
     * @param newTask the screen starts in a task of its own.
     */
    public void openWebApp(Activity activity, String url, boolean newTask, String title, Bundle extras) {
        Intent intent = new Intent(activity, WebPageActivity.class).putExtra(WebPageActivity.EXTRA_URL, url)
                .putExtra(WebPageActivity.EXTRA_TITLE, title);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * A task of the host.
     */
    public abstract class Task {
        private boolean m_finished;

        /**
         * @param needRwMode the task needs read-write mode; the host's screens have no read-only
         *                   mode.
         */
        protected Task(boolean needRwMode) {
        }

        public abstract void start();

        /**
         * Stops a task that has not finished.
         */
        public void cancel() {
            if (!m_finished) {
                onCancel();
            }
        }

        public abstract void onCancel();
    }

    /**
     * A task whose work goes on without the screen; its cancel action is given.
     */
    public abstract class BackgroundTask extends Task {
        private Runnable m_onCancel;

        protected BackgroundTask(boolean needRwMode) {
            super(needRwMode);
        }

        public void setOnCancel(Runnable onCancel) {
            m_onCancel = onCancel;
        }

        @Override
        public void start() {
            onStart();
        }

        public abstract void onStart();

        @Override
        public void onCancel() {
            if (m_onCancel != null) {
                m_onCancel.run();
            }
        }
    }

    /**
     * A task that works on the screen; it completes when it has.
     */
    public abstract class ActivityTask extends Task {
        protected ActivityTask(boolean needRwMode) {
            super(needRwMode);
        }

        @Override
        public void start() {
            execute();
        }

        public abstract void execute();

        public void complete() {
            finishTask(this);
        }
    }

    /**
     * The web app pages: fetched from the server, stored under their file name, opened from the
     * store.
     */
    public class WebAppPages {
        public void openPage(String url, String fileName, String title) {
            AppExecutor.getInstance().execute(() -> {
                try {
                    byte[] page = fetch(url);
                    BaseUIUtil.runOnUiThread(() -> {
                        SharedPersistentStorage storage = SharedPersistentStorage.getInstance();
                        storage.saveWebAppFile(fileName, "text/html", page);
                        Activity activity = activity();
                        if (activity != null) {
                            openWebApp(activity, storage.getWebAppImageUrl(fileName), false, title, null);
                        }
                    });
                } catch (IOException e) {
                    AppLogger.error("Web app page not loaded: " + BaseUIUtil.maskUrl(url), e);
                }
            });
        }

        private byte[] fetch(String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                connection.disconnect();
            }
        }
    }
}
