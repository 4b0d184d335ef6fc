package atws.activity.alerts;

import android.os.Bundle;

import atws.activity.base.BaseSingleFragmentActivity;
import atws.app.R;
import resources.StringResources;

/**
 * Edits one condition of an alert (EXTRA_MODEL); a valid one goes back to the alert's editor.
 */
public class ConditionEditActivity extends BaseSingleFragmentActivity<ConditionEditFragment> {
    public static final String EXTRA_MODEL = "atws.activity.alerts.ConditionModel";

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setRootContainerType(ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
        getTwsToolbar().setTitleText(StringResources.getString(R.string.ALERT_CONDITION));
    }

    @Override
    public ConditionEditFragment createFragment() {
        return new ConditionEditFragment();
    }
}
