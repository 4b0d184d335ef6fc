package layout;

import android.app.Activity;

/**
 * A responsive screen is a wide one: its smallest width is 600dp or more.
 */
public class ResponsiveUtil {
    public static boolean isResponsive(Activity activity) {
        return activity != null && activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
