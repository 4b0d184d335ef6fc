/*
 * Lays rows out through LinearLayoutManager and reports the adapter position of the first visible
 * row.
 */
package atws.shared.ui.table;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays the table's rows out one under another.
 */
public class FixedColumnTableLayoutManager extends LinearLayoutManager {
    public FixedColumnTableLayoutManager(Context context, int maxScroll, int fixedColumns) {
        super(context);
    }

    public int getFirstVisibleRow() {
        // RecyclerView.NO_POSITION (-1) when no row is visible, as with an empty table.
        return findFirstVisibleItemPosition();
    }

    public int getScrollOffset() {
        return 0;
    }
}
