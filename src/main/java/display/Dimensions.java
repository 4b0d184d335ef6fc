/*
 * Converts dp to rounded pixels: 10 dp at density 1.5 gives 15.
 */
package display;

import android.content.res.Resources;

/**
 * Sizes on the screen.
 */
public class Dimensions {
    public static int toPixels(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
