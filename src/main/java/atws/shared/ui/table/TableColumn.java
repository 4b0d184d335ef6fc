package atws.shared.ui.table;

import android.widget.TextView;

import cells.CellData;
import control.RecordRow;
import model.TableRow;

/**
 * A column of a quote table: the text its record gives, in the cell and header layouts it names.
 */
public abstract class TableColumn extends Column {
    private int m_cellLayout;
    private int m_headerLayout;

    public TableColumn(String id, int width, int gravity, int cellViewId, String[] headers) {
        super(id, width, gravity, cellViewId, headers);
    }

    /**
     * The market data fields the column asks for.
     */
    public Integer[] fieldCodes() {
        return getFieldIds();
    }

    public String getText(RecordRow record) {
        return null;
    }

    /**
     * The header shows the column's title.
     */
    public void applyToView(TextView view) {
        if (view != null) {
            view.setText(title());
        }
    }

    public String title() {
        return getHeaderText();
    }

    public int gravity() {
        return getAlignment();
    }

    public int width() {
        return getWidth();
    }

    public void setCellLayout(int layoutId) {
        m_cellLayout = layoutId;
    }

    public int cellLayout() {
        return m_cellLayout;
    }

    public void setHeaderLayout(int layoutId) {
        m_headerLayout = layoutId;
    }

    public int headerLayout() {
        return m_headerLayout;
    }

    /**
     * The record of a cell's row, or null.
     */
    public static RecordRow recordOf(CellData<?, ?> cellData) {
        if (cellData instanceof RecordRow) {
            return (RecordRow) cellData;
        }
        Object data = cellData instanceof TableRow ? ((TableRow<?, ?>) cellData).getRowData() : null;
        return data instanceof RecordRow ? (RecordRow) data : null;
    }
}
