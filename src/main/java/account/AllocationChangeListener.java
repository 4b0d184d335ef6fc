package account;

/**
 * Hears that the session's allocation groups changed, while subscribed. Its name tells it in the
 * log.
 */
public abstract class AllocationChangeListener {
    private final String m_name;

    public AllocationChangeListener(String name) {
        m_name = name;
    }

    public abstract void onAllocationsChanged();

    public void subscribe() {
        AllocationDataHolder.subscribe(this);
    }

    public void unsubscribe() {
        AllocationDataHolder.unsubscribe(this);
    }

    @Override
    public String toString() {
        return m_name;
    }
}
