package atws.activity.base;

import app.attrs.SubscriptionRegistrar;
import atws.shared.activity.base.BaseSubscription;

/**
 * Runs a screen part's subscription with its life: bound and subscribed while resumed, released
 * when the part goes for good. A part destroyed after saving its state (a recreated screen) keeps
 * its subscription for the new part to find.
 */
public class ActivityLifecycleLogic {
    private final ActivityDelegate<?> m_delegate;
    private boolean m_stateSaved;

    public ActivityLifecycleLogic(ActivityDelegate<?> delegate) {
        m_delegate = delegate;
    }

    public void resume() {
        m_stateSaved = false;
        BaseSubscription<?> subscription = m_delegate.getSubscription();
        if (subscription != null) {
            subscription.subscribe(m_delegate);
        }
    }

    public void pause() {
        BaseSubscription<?> subscription = m_delegate.getSubscription();
        if (subscription != null) {
            subscription.unsubscribe(m_delegate);
        }
    }

    /**
     * The subscription already stopped on pause.
     */
    public void stop() {
    }

    public void saveInstanceState() {
        m_stateSaved = true;
    }

    public void destroy() {
        BaseSubscription<?> subscription = m_delegate.getSubscription();
        if (subscription != null && !m_stateSaved) {
            subscription.destroy(m_delegate);
            SubscriptionRegistrar.unregister(subscription);
        }
    }

    /**
     * Nothing is held past destroy.
     */
    public void detach() {
    }

    /**
     * Nothing binds before the part resumes.
     */
    public void onAttach() {
    }

    /**
     * A sheet may be shown by the manager now: it has not saved its state.
     */
    public static boolean canShowFragment(androidx.fragment.app.FragmentManager manager) {
        return manager != null && !manager.isStateSaved() && !manager.isDestroyed();
    }
}
