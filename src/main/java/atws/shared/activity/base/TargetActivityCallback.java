package atws.shared.activity.base;

import android.app.Activity;

/**
 * Waits for a screen: told when it is reached, and asked whether a screen is it.
 */
public interface TargetActivityCallback {
    void onTargetReached(Activity activity, boolean isSameExtras);

    boolean isTargetReached(Activity activity);
}
