package atws.shared.activity.liveorders;

import android.graphics.Color;

/**
 * The colours of an order's status.
 */
public class StatusView {
    public static final int COLOR_FILLED = Color.rgb(0x1B, 0x8A, 0x3A);
    public static final int COLOR_CANCELLED = Color.GRAY;
    public static final int COLOR_WORKING = Color.rgb(0x15, 0x65, 0xC0);

    /**
     * The colour of the status the server names.
     */
    public static int colorOf(String status) {
        if ("Filled".equals(status)) {
            return COLOR_FILLED;
        }
        return "Cancelled".equals(status) || "Inactive".equals(status) ? COLOR_CANCELLED : COLOR_WORKING;
    }
}
