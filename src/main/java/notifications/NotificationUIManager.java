package notifications;

import java.util.ArrayList;
import java.util.List;

import android.widget.Toast;

import atws.shared.app.AppContext;

/**
 * Shows the app's notifications through its host. While suspended, they wait and show on resume.
 */
public class NotificationUIManager {
    private static NotificationHost s_host;
    private static boolean s_suspended;
    private static final List<String> s_waiting = new ArrayList<>();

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
}
