package atws.shared.ui.table;

import java.util.HashMap;
import java.util.Map;

/**
 * The session's table settings, such as the sort of each table, by table key.
 */
public class TableSettings {
    private static final Map<String, String> s_sorts = new HashMap<>();

    /**
     * A new login starts with the tables as they come.
     */
    public static void reset() {
        s_sorts.clear();
    }
}
