package control;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import handlers.ResponseHandler;

/**
 * The requests sent to the server that wait for an answer, by request id.
 */
public class RequestRegistry {
    private static final RequestRegistry INSTANCE = new RequestRegistry();

    private final AtomicInteger m_nextId = new AtomicInteger();
    private final Map<String, ResponseHandler> m_handlers = new ConcurrentHashMap<>();

    public static RequestRegistry instance() {
        return INSTANCE;
    }

    /**
     * @return the id to send with the request.
     */
    public String register(ResponseHandler handler) {
        String id = Integer.toString(m_nextId.incrementAndGet());
        m_handlers.put(id, handler);
        return id;
    }

    public ResponseHandler find(String id) {
        return id == null ? null : m_handlers.get(id);
    }

    public void remove(String id) {
        m_handlers.remove(id);
    }

    /**
     * Drops every waiting request; their answers are ignored.
     */
    public void clear() {
        m_handlers.clear();
    }
}
