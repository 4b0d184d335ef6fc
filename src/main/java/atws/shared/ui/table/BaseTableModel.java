package atws.shared.ui.table;

/**
 * A side of a table: BaseTableModel.
 */
public interface BaseTableModel {
}
