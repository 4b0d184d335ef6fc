package atws.shared.ui.table;

/**
 * The renderers of tables.
 */
public class TableRenderers {
    public static TableRenderer defaultRenderer() {
        return renderer(true);
    }

    /**
     * The renderer of a row type; every row type draws its column cells here.
     */
    public static <T> TableRenderer<T> renderer(boolean columns) {
        return new TableRenderer<>();
    }
}
