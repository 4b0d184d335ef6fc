package atws.shared.ui.table;

/**
 * Hears about a table's opened rows.
 */
public interface TableListener {
    void onExpandedRowDataUpdate(ExpandedRowData expandedRowData);

    /**
     * A row view that hears when it is attached to the list.
     */
    interface AttachAwareViewHolder {
        void onAttached();
    }
}
