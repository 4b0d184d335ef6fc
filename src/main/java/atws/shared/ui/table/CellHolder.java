/*
 * Holds one cell's view and the row type it was built for. bind does nothing here, so subclasses
 * put the row's data into the view.
 */
package atws.shared.ui.table;

import android.content.Context;
import android.view.View;

import model.TableRow;

/**
 * Shows a row in a cell's view.
 */
public class CellHolder<A, B> {
    private final View m_view;
    private int m_rowType;

    public CellHolder(View view) {
        m_view = view;
    }

    public View view() {
        return m_view;
    }

    public void bind(TableRow<A, B> row) {
    }

    public Context getContext() {
        return m_view.getContext();
    }

    public int getRowType() {
        return m_rowType;
    }

    public void setRowType(int rowType) {
        m_rowType = rowType;
    }
}
