package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import cells.CellData;
import control.RecordRow;
import model.TableRow;
import rows.RowData;

/**
 * A cell of a quote table that shows its record's text.
 */
public class TableCellHolder extends CellHolder<CellData<RowData, Object>, Object> {
    private final TextView m_text;
    private final int m_width;

    public TableCellHolder(View view, int textViewId, int width) {
        super(view);
        m_text = view.findViewById(textViewId);
        m_width = width;
    }

    public String getDisplayText(RecordRow record) {
        return "";
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bind(TableRow<CellData<RowData, Object>, Object> row) {
        bindData((CellData) row);
    }

    public void bindData(CellData<RowData, Object> data) {
        bindCell(0, data);
    }

    public void bindCell(int row, CellData<?, ?> data) {
        if (m_text != null) {
            m_text.setText(cellText(data));
        }
    }

    /**
     * The record's text, empty without a record.
     */
    public CharSequence cellText(CellData<?, ?> data) {
        RecordRow record = TableColumn.recordOf(data);
        return record == null ? "" : getDisplayText(record);
    }

    public boolean isSelectable() {
        return true;
    }
}
