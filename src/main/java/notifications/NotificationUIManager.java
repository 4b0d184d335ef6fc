package notifications;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.widget.Toast;

import activity.ActivityTracker;
import atws.activity.base.BaseActivity;
import atws.shared.activity.base.ActivityState;
import atws.shared.app.AppContext;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.ui.component.NotificationSnackbar;
import ob.AsyncToastMessage;

/**
 * Shows the app's notifications through its host. While suspended, they wait and show on resume.
 */
public class NotificationUIManager {
    private static NotificationHost s_host;
    private static boolean s_suspended;
    private static final List<String> s_waiting = new ArrayList<>();
    private static final List<AsyncToastMessage> s_waitingMessages = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void init(NotificationHost host) {
        s_host = host;
    }

    public static void destroy() {
        s_host = null;
        s_waiting.clear();
    }

    public static void suspend() {
        s_suspended = true;
    }

    public static void resume() {
        s_suspended = false;
        List<String> waiting = new ArrayList<>(s_waiting);
        s_waiting.clear();
        for (String text : waiting) {
            show(text);
        }
    }

    public static void show(String text) {
        NotificationHost host = s_host;
        if (host == null || !host.isEnabled()) {
            return;
        }
        if (s_suspended || !host.isReady()) {
            s_waiting.add(text);
        } else {
            host.post(() -> Toast.makeText(AppContext.instance().context(), text, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * A notification of the server shows on the top screen, or waits for the next screen that
     * shows notifications to resume.
     */
    public static void show(AsyncToastMessage message) {
        s_waitingMessages.add(message);
        BaseTwsPlatform.runOnMainThread(NotificationUIManager::showOnTop);
    }

    /**
     * The waiting notifications show on the top screen.
     */
    public static void showOnTop() {
        Activity top = ActivityTracker.topActivity();
        if (top instanceof BaseActivity) {
            showWaiting((BaseActivity<?>) top);
        }
    }

    /**
     * The waiting notifications show on the screen in turn: each waits until the snackbar before
     * it has gone. None shows while the screen is not resumed or does not show them, or while
     * notifications are suspended.
     */
    public static void showWaiting(BaseActivity<?> activity) {
        if (s_suspended || activity.states() != ActivityState.RESUMED || !activity.allowAsyncToast()) {
            return;
        }
        for (AsyncToastMessage message : s_waitingMessages) {
            if (NotificationSnackbar.isShowing(activity.snackBarView())) {
                return;
            }
            s_waitingMessages.remove(message);
            activity.showAsyncToastSnackbar(message);
        }
    }

    /**
     * The session ended: its waiting notifications go with it.
     */
    public static void dropMessages() {
        s_waitingMessages.clear();
    }
}
