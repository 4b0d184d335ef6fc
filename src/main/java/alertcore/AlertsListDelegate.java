/*
 * Keeps the latest list of the user's alerts. Subscribe sends one alerts request, and its callback
 * rebuilds the list from each response, marks it loaded and, on the UI thread, has the listener
 * rebind its container. Unsubscribe cancels the request and unbinds that container.
 */
package alertcore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import atws.activity.base.ActivityDelegate;
import atws.shared.app.BaseTwsPlatform;
import control.AppContext;

/**
 * The user's alerts as the server streams them: the list comes again whenever it changes, e.g.
 * when an alert fires, and the bound screen part shows it.
 */
public class AlertsListDelegate {
    private AlertsListListener m_listener;
    /**
     * Volatile because the response callback writes these fields while other threads read them.
     * Each response swaps in a fresh list instead of changing the old one.
     */
    private volatile List<AlertUpdate> m_alerts = Collections.emptyList();
    private volatile boolean m_loaded;
    private String m_requestId;

    public void setListener(AlertsListListener listener) {
        m_listener = listener;
    }

    public List<AlertUpdate> alerts() {
        return m_alerts;
    }

    public boolean isLoaded() {
        return m_loaded;
    }

    public void subscribe() {
        // A held request id means a request is already live, so a second subscribe sends nothing.
        if (m_requestId != null) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "alerts");
        m_requestId = AppContext.instance().sendRequest(request, response -> {
            List<AlertUpdate> alerts = new ArrayList<>();
            for (Map<String, String> row : response.rows()) {
                alerts.add(new AlertUpdate(row));
            }
            m_alerts = alerts;
            m_loaded = true;
            BaseTwsPlatform.runOnUiThread(this::refresh);
        });
    }

    public void unsubscribe() {
        if (m_requestId != null) {
            AppContext.instance().cancelRequest(m_requestId);
            // Cleared so that a later subscribe sends a new request.
            m_requestId = null;
        }
        ActivityDelegate view = m_listener == null ? null : m_listener.getContainer();
        if (view != null) {
            m_listener.unbindView(view);
        }
    }

    /**
     * The bound screen part shows the alerts held.
     */
    public void refresh() {
        ActivityDelegate view = m_listener == null ? null : m_listener.getContainer();
        if (view != null) {
            m_listener.bindView(view);
        }
    }
}
