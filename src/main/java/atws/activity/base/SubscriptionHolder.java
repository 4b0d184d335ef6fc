/*
 * Anything that exposes a BaseSubscription typed to its activity.
 */
package atws.activity.base;

import android.app.Activity;

import atws.shared.activity.base.BaseSubscription;

public interface SubscriptionHolder<T extends Activity> {

    BaseSubscription<T> getSubscription();
}
