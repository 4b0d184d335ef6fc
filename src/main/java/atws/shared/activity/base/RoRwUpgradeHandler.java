package atws.shared.activity.base;

import android.content.Context;
import android.content.Intent;

/**
 * Goes on with a request once the session is read-write.
 */
public interface RoRwUpgradeHandler {
    boolean onRoRwUpgrade(Context context, Intent intent);
}
