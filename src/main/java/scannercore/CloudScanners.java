package scannercore;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cloud.CloudScannersListener;
import control.AppContext;

/**
 * The scanners the user keeps in the cloud. They load when a listener comes while none of the
 * session are loaded; a failed load is tried again with the next listener.
 */
public class CloudScanners {
    private static final CloudScanners INSTANCE = new CloudScanners();

    private final List<CloudScannersListener> m_listeners = new CopyOnWriteArrayList<>();
    private volatile List<ScannerInfo> m_scanners;
    private volatile String m_sessionId;
    private volatile String m_loadingSessionId;

    public static CloudScanners instance() {
        return INSTANCE;
    }

    public void addListener(CloudScannersListener listener) {
        m_listeners.add(listener);
        // a load of an earlier session may never be answered
        if (scanners().isEmpty() && !session().equals(m_loadingSessionId)) {
            load();
        }
    }

    public void removeListener(CloudScannersListener listener) {
        m_listeners.remove(listener);
    }

    /**
     * The loaded cloud scanners; empty while none are loaded.
     */
    public List<ScannerInfo> scanners() {
        List<ScannerInfo> scanners = m_scanners;
        // the scanners of an earlier session are another user's
        return scanners == null || !session().equals(m_sessionId) ? List.of() : scanners;
    }

    /**
     * The logged-in session: its id and its start.
     */
    private static String session() {
        return AppContext.instance().getSessionId() + "@" + AppContext.instance().getSessionStartTime();
    }

    private void load() {
        String sessionId = session();
        m_loadingSessionId = sessionId;
        m_listeners.forEach(CloudScannersListener::onCloudScannersLoading);
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "cloudScanners");
        AppContext.instance().sendRequest(request, response -> {
            if (!sessionId.equals(m_loadingSessionId)) {
                return;
            }
            m_loadingSessionId = null;
            if (response.data().containsKey("text")) {
                m_listeners.forEach(CloudScannersListener::onCloudScannersFailed);
            } else {
                m_sessionId = sessionId;
                m_scanners = ScannerInfo.fromRows(response.data());
                m_listeners.forEach(CloudScannersListener::onCloudScannersLoaded);
            }
        });
    }
}
