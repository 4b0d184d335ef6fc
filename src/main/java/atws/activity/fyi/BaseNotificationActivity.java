/*
 * Hosts the notification fragment in a coordinator-layout root container.
 */
package atws.activity.fyi;

import android.os.Bundle;

import atws.activity.base.BaseSingleFragmentActivity;

/**
 * The notification center's own screen.
 */
public abstract class BaseNotificationActivity<F extends BaseNotificationFragment> extends BaseSingleFragmentActivity<F> {
    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // The container type is set before the base class's creation runs, so that creation
        // already uses it.
        setRootContainerType(ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
    }
}
