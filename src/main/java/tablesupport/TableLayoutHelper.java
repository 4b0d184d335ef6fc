/*
 * Keeps the adapter of the table whose columns it measures; the context and the first-column flag
 * are not stored.
 */
package tablesupport;

import android.content.Context;

import atws.shared.ui.table.BaseTableAdapter;

/**
 * Measures a table's columns.
 */
public class TableLayoutHelper<T> {
    private final BaseTableAdapter<T> m_adapter;

    public TableLayoutHelper(Context context, BaseTableAdapter<T> adapter, boolean fixedFirstColumn) {
        m_adapter = adapter;
    }
}
