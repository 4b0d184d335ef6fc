package alertcore;

import atws.activity.base.ActivityDelegate;

/**
 * The subscription of the alerts list: the list delegate hands it the bound screen part to show
 * the alerts in.
 */
public interface AlertsListListener {
    void bindView(ActivityDelegate view);

    void unbindView(ActivityDelegate view);

    ActivityDelegate getContainer();
}
