package atws.activity.selectcontract;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;

/**
 * The contract search screen; the app's search screens extend it.
 */
public abstract class QueryContractActivity extends BaseActivity<BaseSubscription<?>> {
}
