package atws.shared.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;


/**
 * A subscription whose screen is a delegate, with the progress it shows over the screen.
 */
public abstract class BaseSubscriptionLogic extends BaseSubscription<Activity> {

    public BaseSubscriptionLogic(BaseSubscription.SubscriptionKey key) {
        super(key);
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
