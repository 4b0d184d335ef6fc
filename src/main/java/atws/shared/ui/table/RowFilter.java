package atws.shared.ui.table;

/**
 * Picks rows of a table.
 */
public interface RowFilter<T> {
    boolean accept(T row);
}
