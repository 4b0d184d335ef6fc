package atws.shared.ui.table;

/**
 * The data of an opened row.
 */
public class ExpandedRowData {
}
