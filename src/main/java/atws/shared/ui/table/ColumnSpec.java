package atws.shared.ui.table;

/**
 * A column described by its market data fields.
 */
public interface ColumnSpec {
    Integer[] getFieldIds();
}
