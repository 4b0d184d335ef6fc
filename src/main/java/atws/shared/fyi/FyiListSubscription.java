package atws.shared.fyi;

import android.app.Activity;

import atws.shared.activity.base.BaseActivitySubscription;
import atws.shared.activity.base.BaseSubscription;

/**
 * The subscription of a notifications list screen, with the list's model.
 */
public abstract class FyiListSubscription<T extends Activity> extends BaseActivitySubscription<T> {
    public FyiListSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    public abstract FyiListTableModel getFyiModel();

    /**
     * The list is shown: the subscription runs.
     */
    public boolean isActive() {
        return isSubscribed();
    }
}
