/*
 * Ties the alert-editing screen to an AlertEditDelegate, and holds a Runnable that other code can
 * set and read back; all editing calls come from the editable alert subscription base.
 */
package alerts;

import atws.activity.alerts.AlertEditActivity;
import atws.shared.activity.base.ActivitySubscription;
import atws.shared.activity.base.BaseSubscription;

import alertcore.AlertDelegate;
import alertcore.AlertEditDelegate;
import alertcore.AlertEditListener;

public class AlertEditSubscription extends EditableAlertSubscription<AlertEditActivity> implements AlertEditListener {

    public Runnable callback;

    public AlertEditSubscription(BaseSubscription.SubscriptionContext context) {
        super(context);
    }

    @Override
    public AlertDelegate createDelegate(ActivitySubscription<?> sub) {
        // This runs from the base class field initializer, before this class's constructor body.
        // The editable base casts the result to EditableAlertDelegate, so the object returned here
        // must be one.
        return new AlertEditDelegate(sub);
    }

    public Runnable getCallback() {
        return callback;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }
}
