package remotefileloader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import atws.shared.app.BaseTwsPlatform;
import control.AppContext;

/**
 * Loads files from the server, each once: the callbacks hear of each file that came, on the UI
 * thread.
 */
public class RemoteFileLoader {
    public interface Callback {
        void onFileLoaded(String fileName, byte[] data);
    }

    private final List<Callback> m_callbacks = new CopyOnWriteArrayList<>();
    private final Set<String> m_requested = ConcurrentHashMap.newKeySet();

    public void addCallback(Callback callback) {
        m_callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        m_callbacks.remove(callback);
    }

    /**
     * Asks for the file, unless it was asked for before; a file the server does not have is not
     * asked for again.
     */
    protected void load(String fileName) {
        if (!m_requested.add(fileName)) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "file");
        request.put("name", fileName);
        AppContext.instance().sendRequest(request, response -> {
            String data = response.data().get("data");
            if (data != null) {
                byte[] bytes = java.util.Base64.getDecoder().decode(data);
                onFileLoaded(fileName, bytes);
                BaseTwsPlatform.runOnUiThread(() -> {
                    for (Callback callback : m_callbacks) {
                        callback.onFileLoaded(fileName, bytes);
                    }
                });
            }
        });
    }

    /**
     * A file came, before the callbacks hear of it.
     */
    protected void onFileLoaded(String fileName, byte[] data) {
    }
}
