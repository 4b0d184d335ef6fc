package atws.shared.ui.table;

/**
 * The defaults of the app's tables.
 */
public class TableDefaults {
    /**
     * The layout of a table's list.
     */
    public static int layout() {
        return android.R.layout.simple_list_item_1;
    }
}
