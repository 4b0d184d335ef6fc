package atws.shared.ui.table;

/**
 * The renderers of tables.
 */
public class TableRenderers {
    public static TableRenderer defaultRenderer() {
        return renderer(true);
    }

    public static <T> TableRenderer<T> renderer(boolean columns) {
        return new TableRenderer<>(columns);
    }
}
