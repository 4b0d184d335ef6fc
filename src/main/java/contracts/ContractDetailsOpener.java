package contracts;

import androidx.fragment.app.FragmentActivity;

import atws.shared.activity.base.ActivitySubscription;
import portfolio.Position;

/**
 * Opens a position's contract details; the callback runs once the request is processed.
 */
public class ContractDetailsOpener {
    public void open(ActivitySubscription.OpenParams params, FragmentActivity activity, Position position, Runnable processedCallback) {
        if (processedCallback != null) {
            processedCallback.run();
        }
    }
}
