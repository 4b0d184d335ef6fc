package sorting;

import java.util.List;

import utils.SortableItem;

/**
 * Makes the sorter of a table's rows.
 */
public interface RowSorterProvider<T extends SortableItem> {
    RowSorter<T> createSorter(List<T> rows);
}
