/*
 * Enum of option-chain settings rows. Each constant carries a fixed string id, set in the
 * constructor and returned unchanged by id().
 */
package atws.shared.persistent;

/**
 * Values of the option-chain settings rows.
 */
public enum ChainSettingsRowData {
    STRIKES_8("8"), STRIKES_ALL("ALL"), MONTHS_3("3M"), MAX("MAX"), ALL_CLASSES("ALL_CLASSES");

    private final String m_id;

    ChainSettingsRowData(String id) {
        m_id = id;
    }

    public String id() {
        return m_id;
    }
}
