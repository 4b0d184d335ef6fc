/*
 * A LinearLayout row whose first child, its fixed column, can be shown or hidden.
 */
package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A table row: its first child is the fixed column.
 */
public class FixedColumnRowLayout extends LinearLayout {
    public FixedColumnRowLayout(Context context) {
        super(context);
    }

    public FixedColumnRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixedColumnVisible(boolean visible) {
        // With no children nothing happens; GONE, unlike INVISIBLE, gives the column's space to
        // the other children.
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
