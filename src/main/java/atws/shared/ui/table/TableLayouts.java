package atws.shared.ui.table;

import store.StringStore;

/**
 * The saved column layouts of the tables, by table key.
 */
public class TableLayouts {
    private static final TableLayouts INSTANCE = new TableLayouts();

    private final StringStore m_layouts = new StringStore();

    public static TableLayouts instance() {
        return INSTANCE;
    }

    public static void reset() {
        INSTANCE.m_layouts.clear();
    }

    public static void load(String stored) {
        INSTANCE.m_layouts.decode(stored);
    }

    /**
     * The saved layout of the table, or null.
     */
    public String get(String tableKey) {
        return m_layouts.get(tableKey);
    }

    public void put(String tableKey, String layout) {
        m_layouts.put(tableKey, layout);
    }

    public String toStorageString() {
        return m_layouts.encode();
    }
}
