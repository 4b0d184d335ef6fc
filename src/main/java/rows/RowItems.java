package rows;

/**
 * Rules on rows of the positions table.
 */
public class RowItems {
    /**
     * A row without a position (a header) takes no clicks.
     */
    public static boolean isIgnored(RowItem item) {
        return item == null || item.position() == null;
    }
}
