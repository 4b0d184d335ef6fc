package atws.shared.ui.table;

import android.graphics.Color;
import android.widget.TextView;

/**
 * How a cell's text looks.
 */
public class CellStyler {
    public static void applyText(Object value, TextView view, int color) {
        view.setText(value == null ? "" : value.toString());
        view.setTextColor(color);
    }

    public static void applyRowBackground(TextView view, int row) {
    }

    /**
     * Green for an up tick, red for a down tick.
     */
    public static void applyTickDirection(TextView view, int direction) {
        if (direction > 0) {
            view.setTextColor(Color.rgb(0, 128, 0));
        } else if (direction < 0) {
            view.setTextColor(Color.RED);
        }
    }
}
