package atws.shared.activity.orders;

import android.app.Activity;

/**
 * Gives the activity an order screen shows in; null while none does.
 */
public interface ActivityProvider {
    Activity getActivity();
}
