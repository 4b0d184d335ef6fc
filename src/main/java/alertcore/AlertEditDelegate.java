package alertcore;

import atws.shared.activity.base.ActivitySubscription;

/**
 * The alert of the alert editor screen.
 */
public class AlertEditDelegate extends EditableAlertDelegate {
    public AlertEditDelegate(ActivitySubscription<?> subscription) {
        super(subscription);
    }
}
