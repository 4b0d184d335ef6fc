package atws.shared.ui.table;

/**
 * The columns of a table.
 */
public interface TableColumnsModel {
}
