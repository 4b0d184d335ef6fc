package portal;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import activity.ActivityTracker;
import browser.BrowserLauncher;
import ssoserver.SsoAction;

/**
 * The tasks that the account management has pending for the user, each opened on its page.
 */
public class PortalTasks {
    private static final PortalTasks INSTANCE = new PortalTasks();

    private final List<SsoAction> m_tasks = new ArrayList<>();
    private volatile boolean m_shown;

    public static PortalTasks instance() {
        return INSTANCE;
    }

    public synchronized Optional<SsoAction> pendingTask() {
        return m_tasks.isEmpty() ? Optional.empty() : Optional.of(m_tasks.get(0));
    }

    public void open(SsoAction task) {
        Activity activity = ActivityTracker.topActivity();
        if (activity != null) {
            BrowserLauncher.launchSsoAction(activity, task);
        }
    }

    /**
     * The user was shown the pending tasks' notification.
     */
    public void markShown() {
        m_shown = true;
    }
}
