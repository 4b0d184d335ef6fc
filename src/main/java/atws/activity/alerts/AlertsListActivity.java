package atws.activity.alerts;

import android.os.Bundle;

import atws.activity.base.BaseSingleFragmentActivity;
import atws.app.R;
import resources.StringResources;

/**
 * The user's alerts, which the server keeps and fires; a tap edits one, the add button makes one.
 */
public class AlertsListActivity extends BaseSingleFragmentActivity<AlertsListFragment> {
    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setRootContainerType(ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
        getTwsToolbar().setTitleText(StringResources.getString(R.string.ALERTS));
    }

    @Override
    public AlertsListFragment createFragment() {
        return new AlertsListFragment();
    }
}
