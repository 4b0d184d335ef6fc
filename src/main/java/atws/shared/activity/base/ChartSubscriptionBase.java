package atws.shared.activity.base;

import android.app.Activity;

/**
 * The base of a screen's chart of a record of type R, named by a key of type K. The chart's own
 * members come with ChartSubscription.
 */
public abstract class ChartSubscriptionBase<T extends Activity, K, R> extends BaseSubscriptionHelper<T, K, R> {
}
