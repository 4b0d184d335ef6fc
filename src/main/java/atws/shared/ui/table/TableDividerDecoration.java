package atws.shared.ui.table;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The lines between a table's rows.
 */
public class TableDividerDecoration extends DividerItemDecoration {
    public TableDividerDecoration(Context context) {
        super(context, VERTICAL);
    }
}
