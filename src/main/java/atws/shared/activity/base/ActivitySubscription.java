package atws.shared.activity.base;

import android.app.Activity;

import atws.activity.base.ActivityDelegate;

/**
 * A subscription of an activity's screen, with what happens when it is disabled.
 */
public abstract class ActivitySubscription<T extends Activity> extends BaseSubscription<T> {
    private DisableHandler m_disableHandler;

    public ActivitySubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    public ActivitySubscription(BaseSubscription.SubscriptionKey key, boolean register) {
        super(key, register);
    }

    public DisableHandler getDisableHandler() {
        return m_disableHandler;
    }

    public void setDisableHandler(DisableHandler handler) {
        m_disableHandler = handler;
    }

    public void updateDisableHandler() {
    }

    /**
     * The screen's activity is bound with the screen.
     */
    @Override
    public void onBind(T activity) {
        onActivityBound(activity);
    }

    @Override
    public void onUnbind(T activity) {
        onActivityUnbound(activity);
    }

    public void onActivityBound(T activity) {
    }

    public void onActivityUnbound(T activity) {
    }

    /**
     * The screen part that shows this subscription, or null while none is bound.
     */
    public ActivityDelegate getContainer() {
        return activityDelegate();
    }

    @Override
    public void bindFragment(ActivityDelegate delegate) {
        super.bindFragment(delegate);
        onFragmentAttached(delegate);
        onViewAttached(delegate);
    }

    /**
     * Whether the subscription's data outlives its screen.
     */
    public boolean isPersistent() {
        return true;
    }

    /**
     * Whether the subscription may ask for its data now.
     */
    public boolean allowSubscribe() {
        return true;
    }

    /**
     * The screen part's views are bound to the subscription.
     */
    public void onViewAttached(ActivityDelegate view) {
    }

    /**
     * A screen part is bound to the subscription.
     */
    public void onFragmentAttached(ActivityDelegate fragment) {
    }

    @Override
    public void unbindFragment(ActivityDelegate delegate) {
        super.unbindFragment(delegate);
        onFragmentDetached(delegate);
    }

    /**
     * The screen part is no longer bound to the subscription.
     */
    public void onFragmentDetached(ActivityDelegate fragment) {
    }

    @Override
    protected void onSubscribe() {
        super.onSubscribe();
        onResume();
    }

    /**
     * The bound screen is resumed.
     */
    public void onResume() {
    }

    /**
     * The screen that shows the subscription is stopped: it is no longer visible.
     */
    public void onStop() {
    }

    /**
     * Work that needs the screen's activity: it runs once resumed, with the bound activity, and
     * again when fired while one is bound.
     */
    public abstract class PendingAction {
        private boolean m_resumed;

        public abstract void onActivity(T activity);

        public void resume() {
            m_resumed = true;
            fire();
        }

        public void fire() {
            T activity = activity();
            if (m_resumed && activity != null) {
                onActivity(activity);
            }
        }
    }

    /**
     * What runs when the subscription is disabled.
     */
    public class DisableHandler {
        private final boolean m_finish;
        private final Runnable m_action;

        public DisableHandler(boolean finish, Runnable action) {
            m_finish = finish;
            m_action = action;
        }
    }

    /**
     * Keeps a value of the subscription's screen while the screen is made anew.
     */
    public class Holder {
        private Object m_value;

        public Object get() {
            return m_value;
        }

        public void set(Object value) {
            m_value = value;
        }
    }

    /**
     * How a screen opened from this one starts.
     */
    public static class OpenParams {
    }
}
