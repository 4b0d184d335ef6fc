package atws.shared.ui.table;

/**
 * The model that a table shows its rows from.
 */
public interface TableModel<T> extends BaseTableModel {
    default void logEvent(String eventName, int rowNumber) {
    }

    default void reloadData() {
    }
}
