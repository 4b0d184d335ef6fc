package atws.shared.ui.table;

import java.util.Arrays;
import java.util.List;

/**
 * The columns of a table, in order, under a layout id.
 */
public class ColumnLayout<T> implements TableColumnsModel {
    private final String m_layoutId;
    private final List<Column> m_columns;

    public ColumnLayout(String layoutId, Column... columns) {
        m_layoutId = layoutId;
        m_columns = Arrays.asList(columns);
    }

    public String getLayoutId() {
        return m_layoutId;
    }

    public List<Column> columns() {
        return m_columns;
    }

    /**
     * The column of the id, or null.
     */
    public Column findById(String id) {
        for (Column column : m_columns) {
            if (id.equals(column.getId())) {
                return column;
            }
        }
        return null;
    }
}
