package atws.shared.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session's data subscriptions: they stop while the screen is off or the session changes
 * farm, and resume after.
 */
public class Subscriptions {
    /**
     * A subscription to server data.
     */
    public interface Subscription {
        void subscribe();

        void unsubscribe();
    }

    private final List<Subscription> m_subscriptions = new CopyOnWriteArrayList<>();
    private boolean m_halted;

    public void add(Subscription subscription) {
        m_subscriptions.add(subscription);
        if (!m_halted) {
            subscription.subscribe();
        }
    }

    public void remove(Subscription subscription) {
        m_subscriptions.remove(subscription);
        subscription.unsubscribe();
    }

    /**
     * Subscribes every subscription again.
     */
    public void refresh() {
        m_halted = false;
        for (Subscription subscription : m_subscriptions) {
            subscription.unsubscribe();
            subscription.subscribe();
        }
    }

    /**
     * Subscribes those that were halted.
     */
    public void update() {
        if (m_halted) {
            m_halted = false;
            for (Subscription subscription : m_subscriptions) {
                subscription.subscribe();
            }
        }
    }

    public void halt() {
        if (!m_halted) {
            m_halted = true;
            for (Subscription subscription : m_subscriptions) {
                subscription.unsubscribe();
            }
        }
    }

    public boolean isHalted() {
        return m_halted;
    }
}
