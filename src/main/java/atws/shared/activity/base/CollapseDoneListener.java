package atws.shared.activity.base;

import android.app.Activity;

/**
 * Told when a collapse of the back stack stops.
 */
public interface CollapseDoneListener {
    /**
     * The collapse may stop at this activity.
     */
    boolean isReached(Activity activity);

    void onCollapsed(Activity activity, boolean reached);
}
