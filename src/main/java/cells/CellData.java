package cells;

/**
 * A row's data as a table cell shows it.
 */
public interface CellData<R, V> {
    /**
     * The symbol of the row's contract; null for a row of none.
     */
    default String symbol() {
        return null;
    }

    default boolean isExpandable() {
        return false;
    }

    default boolean isExpanded() {
        return false;
    }
}
