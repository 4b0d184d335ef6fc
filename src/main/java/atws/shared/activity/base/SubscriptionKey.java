package atws.shared.activity.base;

/**
 * Names the subscriptions of one screen.
 */
public class SubscriptionKey {
    private final String m_key;

    public SubscriptionKey(String key) {
        m_key = key;
    }

    public String getKey() {
        return m_key;
    }
}
