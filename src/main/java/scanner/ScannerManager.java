/*
 * A single shared instance sends a request for the scanner instrument types. When the answer
 * comes, it tells every listener on the UI thread: onError with the text field if there is one,
 * otherwise onInstruments. Listeners can only be added, so a listener added twice hears each
 * answer twice.
 */
package scanner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import atws.shared.util.BaseUIUtil;
import control.AppContext;
import marketdata.Scanner;

/**
 * Asks the server which instruments its scanners rank, and tells the listeners on the UI thread
 * when the answer comes.
 */
public class ScannerManager {
    private static final ScannerManager s_instance = new ScannerManager();

    private final List<Scanner.Listener> m_listeners = new CopyOnWriteArrayList<>();

    public static ScannerManager instance() {
        return s_instance;
    }

    public void addListener(Scanner.Listener listener) {
        m_listeners.add(listener);
    }

    public void requestInstruments() {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "scannerInstrumentTypes");
        AppContext.instance().sendRequest(request, response -> BaseUIUtil.runOnUiThread(() -> {
            // The error is read once per answer, so every listener hears the same outcome.
            String error = response.data().get("text");
            for (Scanner.Listener listener : m_listeners) {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onInstruments();
                }
            }
        }));
    }
}
