package app.attrs;

import atws.shared.app.Subscriptions;

/**
 * The state the session keeps: its subscriptions.
 */
public class SessionState {
    private final Subscriptions m_subscriptions = new Subscriptions();

    public Subscriptions getSubscriptions() {
        return m_subscriptions;
    }
}
