package cachedpositions;

import contract.Conid;

/**
 * A contract of the device's cache of recently viewed contracts.
 */
public class CachedPosition {
    private final Conid m_key;

    public CachedPosition(Conid key) {
        m_key = key;
    }

    public Conid getKey() {
        return m_key;
    }
}
