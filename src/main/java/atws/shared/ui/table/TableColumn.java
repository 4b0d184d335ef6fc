package atws.shared.ui.table;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import atws.app.R;
import cells.CellData;
import control.Record;
import control.RecordRow;
import marketdata.MarketDataFields;
import model.TableRow;

/**
 * A column of a quote table: the market data fields it shows of a row's record, its text, the
 * layout of its cells and of its header. A column made with an id and a width shows the row's
 * symbol.
 */
public class TableColumn extends Column {
    private int m_cellLayout = R.layout.quote_column_cell;
    private int m_headerLayout = R.layout.table_header_cell;

    public TableColumn(String id, int width, int gravity, int cellViewId, String[] headers) {
        super(id, width, gravity, cellViewId, headers);
    }

    public TableColumn(String id, int widthPercent) {
        this(id, widthPercent, Gravity.START, R.id.COLUMN_1, new String[]{""});
    }

    public Integer[] fieldCodes() {
        return new Integer[]{MarketDataFields.SYMBOL};
    }

    @Override
    public Integer[] getFieldIds() {
        return fieldCodes();
    }

    public String getText(RecordRow record) {
        return ((Record) record).symbol();
    }

    @Override
    public CellHolder createCellHolder(View view) {
        return new TableCellHolder(view, R.id.text1, width()) {
            @Override
            public String getDisplayText(RecordRow record) {
                String text = getText(record);
                return text == null ? "" : text;
            }
        };
    }

    /**
     * Shows the column's title in its header cell.
     */
    public void applyToView(TextView view) {
        if (view != null) {
            view.setText(title());
            view.setGravity(gravity());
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

    public int cellLayout() {
        return m_cellLayout;
    }

    public void setCellLayout(int cellLayout) {
        m_cellLayout = cellLayout;
    }

    public int headerLayout() {
        return m_headerLayout;
    }

    public void setHeaderLayout(int headerLayout) {
        m_headerLayout = headerLayout;
    }

    /**
     * The record of the row that a cell shows, or null.
     */
    public static RecordRow recordOf(CellData cellData) {
        Object data = cellData instanceof TableRow ? ((TableRow) cellData).getRowData() : null;
        return data instanceof RecordRow ? (RecordRow) data : null;
    }
}
