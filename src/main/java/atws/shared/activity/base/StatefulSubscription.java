/*
 * Tracks subscription by swapping in a new state object at each subscribe and unsubscribe, so
 * callers test the kind of state rather than its identity.
 */
package atws.shared.activity.base;

import android.app.Activity;

/**
 * A subscription with a state: active while subscribed, else inactive. A change of state is told
 * to onStateChanged.
 */
public abstract class StatefulSubscription<T extends Activity> extends BaseSubscription<T> {
    /**
     * Starts inactive, so isActive is false before the first subscribe.
     */
    private State m_state = new InactiveState();

    public StatefulSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    public State getState() {
        return m_state;
    }

    public boolean isActive() {
        return m_state instanceof ActiveState;
    }

    public void onStateChanged(State state) {
    }

    private void setState(State state) {
        m_state = state;
        onStateChanged(state);
    }

    @Override
    protected void onSubscribe() {
        super.onSubscribe();
        // Set after the base subscribe, so onStateChanged hears of the active state only once that
        // work has run.
        setState(new ActiveState());
    }

    @Override
    protected void onUnsubscribe() {
        // Set before the base unsubscribe, so onStateChanged hears of the inactive state before
        // that work runs.
        setState(new InactiveState());
        super.onUnsubscribe();
    }

    public abstract class State {
    }

    public class ActiveState extends State {
    }

    public class InactiveState extends State {
    }
}
