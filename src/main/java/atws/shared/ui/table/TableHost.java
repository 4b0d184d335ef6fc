package atws.shared.ui.table;

/**
 * A side of a table: TableHost.
 */
public interface TableHost {
}
