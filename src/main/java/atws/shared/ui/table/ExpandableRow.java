package atws.shared.ui.table;

/**
 * A row that may open to show child rows.
 */
public interface ExpandableRow {
}
