/*
 * A RecyclerView that passes row clicks by position, with its current adapter, to one listener,
 * and scrolls to rows by position.
 */
package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of a table; a tap on a row goes to its row-click listener.
 */
public class OneWayScrollPaceableRecyclerView extends RecyclerView {
    private TableAdapter.OnRowClickListener m_rowClickListener;

    public OneWayScrollPaceableRecyclerView(Context context) {
        super(context);
    }

    public OneWayScrollPaceableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRowClickListener(TableAdapter.OnRowClickListener listener) {
        m_rowClickListener = listener;
    }

    public void onRowClick(int position) {
        // Clicks before a listener is set, or after it is set to null, are dropped.
        if (m_rowClickListener != null) {
            m_rowClickListener.onRowClick(position, getAdapter());
        }
    }

    public void scrollToRow(int row) {
        // Jumps without animation; the layout manager decides where the row lands.
        scrollToPosition(row);
    }
}
