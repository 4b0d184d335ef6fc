package cells;

/**
 * A row's data as a table cell shows it.
 */
public interface CellData<R, V> {
    default boolean isExpandable() {
        return false;
    }

    default boolean isExpanded() {
        return false;
    }
}
