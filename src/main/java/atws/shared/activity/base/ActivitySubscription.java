package atws.shared.activity.base;

import android.app.Activity;

/**
 * A subscription of an activity's screen, with what happens when it is disabled.
 */
public abstract class ActivitySubscription<T extends Activity> extends BaseSubscription<T> {
    private DisableHandler m_disableHandler;

    public ActivitySubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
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
     * How a screen opened from this one starts.
     */
    public static class OpenParams {
    }
}
