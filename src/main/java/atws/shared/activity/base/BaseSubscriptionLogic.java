package atws.shared.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;

import atws.activity.base.ActivityDelegate;

/**
 * A subscription whose screen is a delegate: it tells the subscription when it shows and hides.
 */
public abstract class BaseSubscriptionLogic extends BaseSubscription<Activity> {

    public BaseSubscriptionLogic(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    public ActivityDelegate getActivity() {
        return activityDelegate();
    }

    public void onAttachCounterCallback(ActivityDelegate delegate) {
    }

    public void onDetachCounterCallback(ActivityDelegate delegate) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * A progress message over the screen of the subscription.
     */
    public static class Progress {
        private final BaseSubscription<?> m_subscription;
        private String m_message;
        private ProgressDialog m_dialog;

        public Progress(BaseSubscription<?> subscription) {
            m_subscription = subscription;
        }

        public void setMessage(String message) {
            m_message = message;
        }

        public void show() {
            Activity activity = m_subscription.activity();
            if (activity != null) {
                m_dialog = ProgressDialog.show(activity, null, m_message);
            }
        }

        public void hide() {
            if (m_dialog != null) {
                m_dialog.dismiss();
                m_dialog = null;
            }
        }
    }
}
