package atws.shared.ui.table;

import java.util.HashMap;
import java.util.Map;

/**
 * The column widths measured for the tables, kept until reset.
 */
public class TableLayoutCache {
    private static final TableLayoutCache INSTANCE = new TableLayoutCache();
    private final Map<String, Integer> m_widths = new HashMap<>();

    public static TableLayoutCache instance() {
        return INSTANCE;
    }

    public void reset() {
        m_widths.clear();
    }
}
