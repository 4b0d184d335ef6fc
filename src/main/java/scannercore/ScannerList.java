/*
 * Fetches the server's scanner list and hands it to the provider. subscribe sends a single
 * "scanners" request, but only while none is pending and no list has arrived. The response clears
 * the pending id, then either reports the "text" error or parses the rows and notifies the
 * provider. unsubscribe cancels a pending request.
 */
package scannercore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import control.AppContext;

/**
 * The server's scanners, asked for while subscribed until they come, and where the feature is on
 * the user's cloud scanners after them.
 */
public class ScannerList {
    private final ScannersListProvider m_provider;
    private final ListState m_listState = new ListState();
    private volatile List<ScannerInfo> m_scanners = List.of();
    private String m_requestId;

    public ScannerList(ScannersListProvider provider) {
        m_provider = provider;
    }

    public synchronized void subscribe() {
        // A second subscribe while a request is pending, or after a non-empty list has come, sends
        // nothing. An answer with no rows leaves the list empty, so a later subscribe asks again.
        if (m_requestId == null && m_scanners.isEmpty()) {
            Map<String, String> request = new LinkedHashMap<>();
            request.put("type", "scanners");
            m_requestId = AppContext.instance().sendRequest(request, response -> {
                synchronized (this) {
                    m_requestId = null;
                }
                if (response.data().containsKey("text")) {
                    m_provider.onScannersFailed(response.data().get("text"));
                } else {
                    // The list is replaced whole rather than changed in place, and the field is
                    // volatile, so readers on other threads see the new list.
                    m_scanners = ScannerInfo.fromRows(response.data());
                    m_provider.onScannersChanged();
                }
            });
        }
    }

    public synchronized void unsubscribe() {
        if (m_requestId != null) {
            AppContext.instance().cancelRequest(m_requestId);
            m_requestId = null;
        }
    }

    public ListState listState() {
        return m_listState;
    }

    public List<ScannerInfo> scanners() {
        // Copying lets the cloud scanners be appended without touching the server's list; the
        // server's scanners always come first.
        List<ScannerInfo> scanners = new ArrayList<>(m_scanners);
        if (ScannerFeatures.cloudScannersEnabled()) {
            scanners.addAll(CloudScanners.instance().scanners());
        }
        return scanners;
    }

    /**
     * What the list's owner shows: refreshing it shows the list anew.
     */
    public class ListState {
        public void refresh() {
            m_provider.notifyTableChanged();
        }
    }
}
