package atws.activity.base;

import android.app.Activity;

public interface CreatorActivityAware {
    /**
     * Passes the activity that created this object.
     */
    void creatorActivity(Activity creator);

    /**
     * Tells whether this object needs creatorActivity called.
     */
    boolean requireCreatorActivity();
}
