package contracts;

import androidx.fragment.app.FragmentActivity;

import atws.shared.activity.base.ActivitySubscription;
import portfolio.Position;

/**
 * Opens a contract's details: a position's, whose callback runs once the request is processed, or
 * a contract's of its data.
 */
public class ContractDetailsOpener {
    public void open(ActivitySubscription.OpenParams params, FragmentActivity activity, Position position, Runnable processedCallback) {
        if (processedCallback != null) {
            processedCallback.run();
        }
    }

    /**
     * Opens the contract details of the contract data, that of conidEx.
     */
    public void open(ActivitySubscription.OpenParams params, FragmentActivity activity, String conidEx, contractparams.ContractDetailsBuilder contractData) {
        atws.shared.util.ContractDetailsLauncher.open(activity, contractData);
    }
}
