package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import cells.CellData;
import control.RecordRow;
import model.TableRow;
import rows.RowData;

/**
 * A quote table's cell: its text view shows the text of the row's record.
 */
public class TableCellHolder extends CellHolder<CellData, Object> {
    private final TextView m_text;
    private final int m_width;

    public TableCellHolder(View view, int textId, int width) {
        super(view);
        m_text = view.findViewById(textId);
        m_width = width;
    }

    public String getDisplayText(RecordRow record) {
        return "";
    }

    /**
     * The cell's text; empty while the row has no record.
     */
    public String cellText(CellData e) {
        RecordRow record = TableColumn.recordOf(e);
        return record == null ? "" : getDisplayText(record);
    }

    @Override
    public void bind(TableRow<CellData, Object> row) {
        bindCell(0, row);
    }

    public void bindCell(int i, CellData e) {
        m_text.setText(cellText(e));
        bindData(e);
    }

    /**
     * What the cell shows beyond its text.
     */
    @SuppressWarnings("unchecked")
    public void bindData(CellData<RowData, Object> e) {
    }

    public boolean isSelectable() {
        return true;
    }
}
