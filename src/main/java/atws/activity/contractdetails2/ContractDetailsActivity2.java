package atws.activity.contractdetails2;

import android.os.Bundle;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.app.R;
import atws.impact.contractdetails3.ContractDetailsFragment;
import resources.StringResources;

/**
 * The contract details screen: the contract of the "atws.contractdetails.data" extra.
 */
public class ContractDetailsActivity2 extends BaseSingleFragmentActivity<ContractDetailsFragment> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setRootContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
        if (getTwsToolbar() != null) {
            getTwsToolbar().setTitleText(StringResources.getString(R.string.CONTRACT_DETAILS));
        }
    }

    @Override
    public ContractDetailsFragment createFragment() {
        ContractDetailsFragment ret = new ContractDetailsFragment();
        // The intent extras become the fragment's arguments.
        ret.setArguments(getIntent().getExtras());
        return ret;
    }

    /**
     * The position of the record shows by partition where the session's portfolio is partitioned.
     */
    public static boolean supportPartitionedPortfolio(control.Record record) {
        return partitions.PartitionSettings.isEnabled();
    }
}
