package atws.shared.ui.table;

/**
 * Makes the cells of a table's rows.
 */
public interface TableRowSource<T> extends CellsGroup<T> {
}
