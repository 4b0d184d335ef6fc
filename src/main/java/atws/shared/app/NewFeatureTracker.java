package atws.shared.app;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The new features the user has not seen yet, by descriptor.
 */
public class NewFeatureTracker {
    private final Set<String> m_shown = ConcurrentHashMap.newKeySet();

    public boolean isNew(String descriptor) {
        return !m_shown.contains(descriptor);
    }

    public void markShown(String descriptor) {
        m_shown.add(descriptor);
    }
}
