package atws.shared.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;

import atws.activity.base.ActivityDelegate;


/**
 * A subscription whose screen is a delegate, with the progress it shows over the screen.
 */
public abstract class BaseSubscriptionLogic extends BaseSubscription<Activity> {

    public BaseSubscriptionLogic(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    /**
     * The screen is bound: it takes the counters and records of the subscription.
     */
    @Override
    public void bindFragment(ActivityDelegate delegate) {
        super.bindFragment(delegate);
        onAttachCounterCallback(delegate);
    }

    @Override
    public void unbindFragment(ActivityDelegate delegate) {
        onDetachCounterCallback(delegate);
        super.unbindFragment(delegate);
    }

    @Override
    protected void onSubscribe() {
        super.onSubscribe();
        onResume();
    }

    @Override
    protected void onUnsubscribe() {
        onPause();
        super.onUnsubscribe();
    }

    /**
     * The bound screen is resumed: the data starts.
     */
    public void onResume() {
    }

    /**
     * The bound screen pauses: the data stops.
     */
    public void onPause() {
    }

    public void onAttachCounterCallback(ActivityDelegate delegate) {
    }

    public void onDetachCounterCallback(ActivityDelegate delegate) {
    }

    /**
     * A progress message over the screen of the subscription.
     */
    public static class Progress {
        private final BaseSubscription<?> m_subscription;
        private String m_message;

        public Progress(BaseSubscription<?> subscription) {
            m_subscription = subscription;
        }

        public void setMessage(String message) {
            m_message = message;
        }

        public void show() {
            Activity activity = m_subscription.activity();
            if (activity != null) {
                ProgressDialog.show(activity, null, m_message);
            }
        }
    }
}
