/*
 * Holds the notification rows and the unread count from a "fyis" request to the server. Each
 * response replaces both values and then runs the one listener on the UI thread. subscribe and
 * unsubscribe share the request id under the object's lock. A second subscribe while a request
 * runs sends nothing, and unsubscribe cancels the request and forgets its id so that the next
 * subscribe sends again. Only outside callers set the empty status, and clear resets rows and
 * unread without touching the request.
 */
package atws.shared.fyi;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import atws.shared.app.BaseTwsPlatform;
import control.AppContext;
import notification.Notification;

/**
 * The rows of the notifications list, streamed by the server while subscribed: each change (a new
 * notification, one read) comes again. The listener hears each change on the UI thread.
 */
public class FyiListTableModel {
    public enum EmptyStatus {
        LOADING, NO_NOTIFICATIONS
    }

    /**
     * The response callback writes this and the UI thread reads it. Each response swaps in a new
     * list instead of changing the old one.
     */
    private volatile List<Notification> m_rows = Collections.emptyList();
    private volatile int m_unread;
    private EmptyStatus m_emptyStatus = EmptyStatus.LOADING;
    private String m_requestId;
    private Runnable m_listener;

    public void setListener(Runnable listener) {
        m_listener = listener;
    }

    public void setEmptyStatus(EmptyStatus status) {
        m_emptyStatus = status;
    }

    public EmptyStatus emptyStatus() {
        return m_emptyStatus;
    }

    public List<Notification> rows() {
        return m_rows;
    }

    public int unread() {
        return m_unread;
    }

    public void clear() {
        m_rows = Collections.emptyList();
        m_unread = 0;
    }

    public synchronized void subscribe() {
        if (m_requestId != null) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "fyis");
        m_requestId = AppContext.instance().sendRequest(request, response -> {
            List<Notification> rows = new java.util.ArrayList<>();
            for (Map<String, String> row : response.rows()) {
                rows.add(new Notification(row));
            }
            m_rows = rows;
            // A response without "unread" counts as 0.
            m_unread = Integer.parseInt(response.data().getOrDefault("unread", "0"));
            BaseTwsPlatform.runOnUiThread(() -> {
                Runnable listener = m_listener;
                if (listener != null) {
                    listener.run();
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
}
