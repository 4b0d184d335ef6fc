package atws.activity.base;

import android.app.Activity;

/**
 * The app's hot keys.
 */
public class Hotkeys {
    /**
     * What a hot key does on the screen it is invoked from.
     */
    public interface Action {
        void perform(Activity activity);
    }
}
