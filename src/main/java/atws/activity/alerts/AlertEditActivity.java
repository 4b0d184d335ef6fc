package atws.activity.alerts;

import android.os.Bundle;

import atws.activity.base.BaseSingleFragmentActivity;
import atws.app.R;
import resources.StringResources;

/**
 * Makes or edits an alert: opened with the id of one the server holds, with the data of a new one
 * (EXTRA_ALERT_DATA), or empty.
 */
public class AlertEditActivity extends BaseSingleFragmentActivity<AlertEditFragment> {
    public static final String EXTRA_ALERT_ID = "atws.activity.alerts.alertId";
    public static final String EXTRA_ALERT_DATA = "atws.activity.alerts.AlertData";

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setRootContainerType(ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
        getTwsToolbar().setTitleText(StringResources.getString(R.string.ALERT_EDIT));
    }

    @Override
    public boolean isTransparent() {
        return getIntent().getBooleanExtra("atws.activity.transparent", false);
    }

    @Override
    public AlertEditFragment createFragment() {
        return new AlertEditFragment();
    }
}
