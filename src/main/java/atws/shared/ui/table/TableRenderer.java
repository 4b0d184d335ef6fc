package atws.shared.ui.table;

/**
 * How a table draws its rows: with its column cells, or as plain rows.
 */
public class TableRenderer<T> implements TableRowSource<T> {
    private final boolean m_columns;

    public TableRenderer(boolean columns) {
        m_columns = columns;
    }

    public boolean usesColumns() {
        return m_columns;
    }
}
