package atws.shared.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Data subscriptions to the server: they stop while the screen is off, the app is paused or the
 * session changes farm, and start again after.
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
    private boolean m_subscribed = true;

    public void add(Subscription subscription) {
        m_subscriptions.add(subscription);
        if (m_subscribed) {
            subscription.subscribe();
        }
    }

    public void remove(Subscription subscription) {
        m_subscriptions.remove(subscription);
        subscription.unsubscribe();
    }

    public void subscribe() {
        if (!m_subscribed) {
            m_subscribed = true;
            for (Subscription subscription : m_subscriptions) {
                subscription.subscribe();
            }
        }
    }

    public void unsubscribe() {
        if (m_subscribed) {
            m_subscribed = false;
            for (Subscription subscription : m_subscriptions) {
                subscription.unsubscribe();
            }
        }
    }

    /**
     * Subscribes every subscription again.
     */
    public void refresh() {
        unsubscribe();
        subscribe();
    }

    /**
     * Subscribes those that were stopped.
     */
    public void update() {
        subscribe();
    }

    public boolean isSubscribed() {
        return m_subscribed;
    }
}
