package atws.shared.util;

import android.view.View;

/**
 * The notes that show over a screen's part.
 */
public class TooltipUtil {
    /**
     * The note's view shows while there is a text.
     *
     * @return whether it shows.
     */
    public static boolean updateVisibility(View tooltipView, String text) {
        boolean visible = tooltipView != null && text != null && !text.isEmpty();
        BaseUIUtil.setVisible(tooltipView, visible);
        return visible;
    }
}
