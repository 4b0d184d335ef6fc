package sorting;

import java.util.ArrayList;
import java.util.List;

import utils.SortableItem;

/**
 * Sorts rows; rows that compare equal keep the order they came in.
 */
public class RowSorter<T extends SortableItem> {
    private final List<T> m_rows;

    public RowSorter(List<T> rows) {
        m_rows = rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    /**
     * By default the order the rows came in.
     */
    public int compareRows(SortableItem o1, SortableItem o2) {
        return Integer.compare(m_rows.indexOf(o1), m_rows.indexOf(o2));
    }

    public List<T> sort() {
        List<T> sorted = new ArrayList<>(m_rows);
        sorted.sort(this::compareRows);
        return sorted;
    }
}
