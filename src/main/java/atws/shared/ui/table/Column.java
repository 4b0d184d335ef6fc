/*
 * Describes a table column: its id, width, alignment, the view id its cells get, and its header
 * texts. Subclasses supply createCellHolder, which makes the holder that shows a row in a cell.
 * The static create and of… helpers return the column unchanged.
 */
package atws.shared.ui.table;

import android.view.View;

import cells.CellData;
import columntypes.ColumnTypes;
import tablesupport.ColumnOptions;

/**
 * A column of a table: its id, width, header and how its cells show a row.
 */
public abstract class Column<T> {
    private final String m_id;
    private final int m_width;
    private final String[] m_headers;
    private int m_alignment;
    private int m_cellViewId;
    private int m_textAlign;
    private ColumnTypes m_columnType;

    public Column(String id, int width, int alignment, int cellViewId, String[] headers) {
        m_id = id;
        m_width = width;
        m_alignment = alignment;
        m_cellViewId = cellViewId;
        m_headers = headers;
    }

    /**
     * A column without an id of its own.
     */
    public Column(int width, int alignment, int cellViewId, String[] headers) {
        // The id is null, so ColumnLayout.findById, which calls equals on the id it searches for,
        // never finds this column.
        this(null, width, alignment, cellViewId, headers);
    }

    /**
     * Whether a tap on the column's header sorts the table; the app's tables keep their rows' order.
     */
    public boolean isSortable() {
        return false;
    }

    /**
     * Returns the column it is given, as every factory helper below also does.
     */
    public static <C extends Column> C create(C column) {
        return column;
    }

    public static <C extends Column> C createPartition(C column) {
        return column;
    }

    public static <C extends Column> C ofPortfolio(C column) {
        return column;
    }

    public static <C extends Column> C ofPartition(C column) {
        return column;
    }

    public static <C extends Column> C ofPortfolio(C column, ColumnOptions options) {
        return column;
    }

    public static <C extends Column> C ofPartition(C column, ColumnOptions options) {
        return column;
    }

    public abstract CellHolder createCellHolder(View view);

    public String getId() {
        return m_id;
    }

    public String getName() {
        return getHeaderText();
    }

    public int getWidth() {
        return m_width;
    }

    public String getHeaderText() {
        // The first header, or an empty string when there are none; getName and getShortHeaderText
        // both return this same text.
        return m_headers.length > 0 ? m_headers[0] : "";
    }

    public String getShortHeaderText() {
        return getHeaderText();
    }

    public void setAlignment(int alignment) {
        m_alignment = alignment;
    }

    public int getAlignment() {
        return m_alignment;
    }

    public void setCellViewId(int cellViewId) {
        m_cellViewId = cellViewId;
    }

    public int getCellViewId() {
        // BaseTableAdapter gives each cell's TextView this id.
        return m_cellViewId;
    }

    public void setTextAlign(int textAlign) {
        m_textAlign = textAlign;
    }

    public void setColumnType(ColumnTypes columnType) {
        m_columnType = columnType;
    }

    public Object getCellValue(CellData cellData) {
        // Null by default, whatever cell data is passed.
        return null;
    }

    /**
     * The market data fields that the column shows.
     */
    public Integer[] getFieldIds() {
        // A new empty array on each call, so by default a column names no fields.
        return new Integer[0];
    }

    public int getTextColor() {
        return android.graphics.Color.BLACK;
    }

    public float getTextSize() {
        return 14;
    }
}
