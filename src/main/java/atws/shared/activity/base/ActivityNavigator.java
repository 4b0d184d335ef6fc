package atws.shared.activity.base;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens from a screen.
 */
public interface ActivityNavigator {
    void start(Activity from, Intent intent);

    /**
     * Starts the screen over the one it comes from.
     */
    class Default implements ActivityNavigator {
        @Override
        public void start(Activity from, Intent intent) {
            from.startActivity(intent);
        }
    }
}
