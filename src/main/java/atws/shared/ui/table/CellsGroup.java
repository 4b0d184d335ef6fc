package atws.shared.ui.table;

/**
 * The cells of a row type.
 */
public interface CellsGroup<T> {
}
