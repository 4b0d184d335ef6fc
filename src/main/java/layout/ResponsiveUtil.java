package layout;

import android.app.Activity;

import atws.activity.base.BaseActivity;

/**
 * A responsive screen lays itself out for whatever width it has: a screen that supports wide
 * screens.
 */
public class ResponsiveUtil {
    public static boolean isResponsive(Activity activity) {
        return activity instanceof BaseActivity && ((BaseActivity<?>) activity).supportsWideScreen();
    }
}
