package atws.shared.activity.base;

/**
 * Names the subscriptions of one screen; equal names are the same key.
 */
public class SubscriptionKey {
    private final String m_key;

    public SubscriptionKey(String key) {
        m_key = key;
    }

    public String getKey() {
        return m_key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SubscriptionKey && m_key.equals(((SubscriptionKey) other).m_key);
    }

    @Override
    public int hashCode() {
        return m_key.hashCode();
    }

    @Override
    public String toString() {
        return m_key;
    }
}
