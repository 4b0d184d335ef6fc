package atws.shared.ui.table;

import android.app.Activity;

/**
 * The screen of a table: its activity and its columns.
 */
public interface TableContext {
    Activity activity();

    ColumnLayout getColumnLayout();

    void scrollTo(int position);
}
