package ibkeymodel;

import java.util.HashMap;
import java.util.Map;

/**
 * The authenticator's models by id; they outlive the screens that show them.
 */
public class ModelStorage {
    private static final ModelStorage INSTANCE = new ModelStorage();

    private final Map<Integer, Object> m_models = new HashMap<>();

    public static ModelStorage instance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(int id) {
        return (T) m_models.get(id);
    }

    public synchronized void put(int id, Object model) {
        m_models.put(id, model);
    }
}
