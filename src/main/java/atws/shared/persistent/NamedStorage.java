package atws.shared.persistent;

import store.StringStore;
import utils.AppLogger;

/**
 * A string store that saves itself through its saver after every change. The name prefixes its
 * log lines.
 */
public class NamedStorage extends StringStore {
    private final String m_name;
    private final Runnable m_saver;

    public NamedStorage(String name, Runnable saver) {
        m_name = name;
        m_saver = saver;
    }

    @Override
    public void put(String key, String value) {
        super.put(key, value);
        AppLogger.debug(m_name + "put " + key);
        m_saver.run();
    }

    @Override
    public void clear() {
        super.clear();
        AppLogger.debug(m_name + "cleared");
        m_saver.run();
    }
}
