package atws.shared.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A screen that can ask for the read-write session: its activity, its state and its switch logic.
 */
public interface ContextProvider {
    Activity getActivity();

    SubscriptionKey createSubscriptionKey();

    ActivityState states();

    RoRwSwitchLogic roRwSwitchLogic();

    /**
     * The request to start the target screen once the session is read-write.
     */
    static Intent createActivityIntent(Class<?> target, Bundle extras, String originator, int flags, Integer startRequestCode, Bundle bundle) {
        Intent intent = new Intent("atws.RO_RW_UPGRADE_ACTION");
        intent.putExtra("atws.base.RO_RW.activityclass", target.getName());
        intent.putExtra("atws.base.RO_RW.originator", originator);
        if (extras != null) {
            intent.putExtra("atws.base.RO_RW.activitybundle", extras);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (startRequestCode != null) {
            intent.putExtra("atws.base.RO_RW.startForResultCode", startRequestCode.intValue());
        }
        intent.setFlags(flags);
        return intent;
    }

    /**
     * The request to show a dialog once the session is read-write.
     */
    static Intent createDialogIntent(String originator, int dialogId) {
        return new Intent("atws.RO_RW_UPGRADE_ACTION").putExtra("atws.base.RO_RW.originator", originator)
                .putExtra("atws.base.RO_RW.dialogId", dialogId);
    }
}
