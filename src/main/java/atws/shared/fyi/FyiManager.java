/*
 * Keeps the number of notifications and of unread ones from a "fyis" request. Each response builds
 * a new Status and hands it, on the UI thread, to the owner's container when that container
 * implements StatusListener. subscribe sends only when no request is running. unsubscribe cancels
 * the request and clears its id, so the cancel-then-send in requestUpdate starts a fresh request.
 */
package atws.shared.fyi;

import java.util.LinkedHashMap;
import java.util.Map;

import atws.activity.base.ActivityDelegate;
import atws.shared.activity.base.BaseActivitySubscription;
import atws.shared.app.BaseTwsPlatform;
import control.AppContext;

/**
 * The status of the user's notifications, how many there are and how many unread, streamed while
 * subscribed; the owner's bound screen part hears each change where it is a StatusListener.
 */
public class FyiManager {
    private final BaseActivitySubscription<?> m_owner;
    /**
     * Reads as 0 of 0 until the first response arrives. It is volatile because the response
     * callback writes it while other threads read it.
     */
    private volatile Status m_status = new Status(0, 0);
    private String m_requestId;

    public FyiManager(BaseActivitySubscription<?> owner) {
        m_owner = owner;
    }

    public Status status() {
        return m_status;
    }

    public synchronized void subscribe() {
        if (m_requestId != null) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "fyis");
        m_requestId = AppContext.instance().sendRequest(request, response -> {
            Map<String, String> data = response.data();
            m_status = new Status(Integer.parseInt(data.getOrDefault("rowCount", "0")), Integer.parseInt(data.getOrDefault("unread", "0")));
            BaseTwsPlatform.runOnUiThread(() -> {
                // The container is looked up when each update runs, not at subscribe time, so a
                // screen bound later still hears it. A null container, or one that is not a
                // listener, gets nothing.
                ActivityDelegate view = m_owner.getContainer();
                if (view instanceof StatusListener) {
                    ((StatusListener) view).onFyiStatus(m_status);
                }
            });
        });
    }

    public synchronized void unsubscribe() {
        if (m_requestId != null) {
            AppContext.instance().cancelRequest(m_requestId);
            m_requestId = null;
        }
    }

    /**
     * Asks for the status again.
     */
    public void requestUpdate() {
        unsubscribe();
        subscribe();
    }

    public static class Status {
        private final int m_total;
        private final int m_unread;

        public Status(int total, int unread) {
            m_total = total;
            m_unread = unread;
        }

        public int total() {
            return m_total;
        }

        public int unread() {
            return m_unread;
        }
    }

    public interface StatusListener {
        void onFyiStatus(Status status);
    }
}
