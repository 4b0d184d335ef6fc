package utils;

/**
 * A row that a sorter may move; an exempt row keeps its place.
 */
public interface SortableItem {
    default boolean isSortExempt() {
        return false;
    }
}
