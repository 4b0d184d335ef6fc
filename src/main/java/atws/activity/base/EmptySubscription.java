/*
 * A BaseSubscription for any activity that is built only from a subscription context and whose
 * subscribe, unsubscribe, bind and unbind hooks do nothing.
 */
package atws.activity.base;

import android.app.Activity;

import atws.shared.activity.base.BaseSubscription;

/**
 * Subscription whose callbacks do nothing.
 */
public class EmptySubscription extends BaseSubscription<Activity> {

    public EmptySubscription(BaseSubscription.SubscriptionContext context) {
        super(context, true);
    }

    @Override
    public void onBind(Activity a) {
    }

    @Override
    public void onUnsubscribe() {
    }

    @Override
    public void onUnbind(Activity msg) {
    }

    @Override
    public void onSubscribe() {
    }
}
