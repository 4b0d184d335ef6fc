package atws.shared.activity.base;

import android.app.Activity;

/**
 * A collapse listener that stops at the activities it accepts; a collapse that stops elsewhere
 * counts as cancelled.
 */
public abstract class CollapseCallback implements CollapseDoneListener {
    public abstract boolean accepts(Activity activity);

    public abstract void onCollapse(Activity currentActivity, boolean wasCanceled);

    @Override
    public boolean isReached(Activity activity) {
        return accepts(activity);
    }

    @Override
    public void onCollapsed(Activity activity, boolean reached) {
        onCollapse(activity, !reached);
    }
}
