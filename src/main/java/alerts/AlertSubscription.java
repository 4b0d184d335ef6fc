/*
 * Base for alert screen subscriptions. Each instance gets one AlertDelegate from the subclass hook
 * createDelegate, and loading, state, holder and key changes are forwarded to that delegate. The
 * two-argument constructor lets callers choose registration, while the one-argument form passes
 * true.
 */
package alerts;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.ActivitySubscription;
import atws.shared.activity.base.BaseSubscription;

import alertcore.AlertDelegate;

public abstract class AlertSubscription<T extends BaseActivity> extends ActivitySubscription<T> {

    /**
     * This is set right after the parent constructor returns, so createDelegate runs before any
     * subclass field initializer or constructor body and must not depend on them.
     */
    public final AlertDelegate alertDelegate = createDelegate(this);

    public AlertSubscription(BaseSubscription.SubscriptionContext context, boolean isRegister) {
        super(context, isRegister);
    }

    public AlertSubscription(BaseSubscription.SubscriptionContext context) {
        this(context, true);
    }

    public abstract AlertDelegate createDelegate(ActivitySubscription<?> sub);

    public void load(Long id, boolean forceInit, boolean readResolve) {
        alertDelegate.load(id, forceInit, readResolve);
    }

    public AlertDelegate.AlertState getState() {
        return alertDelegate.getState();
    }

    public AlertDelegate getAlertDelegate() {
        return alertDelegate;
    }

    public ActivitySubscription<T>.Holder getHolder() {
        return alertDelegate.getHolder();
    }

    public void setKey(String newKeyClass) {
        alertDelegate.setKey(newKeyClass, null);
    }
}
