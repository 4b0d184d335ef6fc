package atws.shared.activity.base;

import android.app.Activity;

/**
 * A subscription that shows states (sheets, dialogs) on its screen: a state shown while no screen
 * is bound waits, and shows when the next one binds.
 */
public abstract class ShowStateSubscription<T extends Activity> extends BaseSubscription<T> {
    private volatile ShowState m_pending;

    public ShowStateSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public void onBind(T activity) {
        super.onBind(activity);
        ShowState pending = m_pending;
        m_pending = null;
        if (pending != null) {
            pending.show();
        }
    }

    /**
     * What shows on the bound screen.
     */
    public abstract class ShowState {
        /**
         * Shows on the bound screen, on the UI thread; with none bound, when one binds.
         */
        public void show() {
            T activity = activity();
            if (activity == null) {
                m_pending = this;
            } else {
                postAction(() -> showImpl(activity));
            }
        }

        public abstract void showImpl(T activity);
    }
}
