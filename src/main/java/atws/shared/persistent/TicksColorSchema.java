package atws.shared.persistent;

/**
 * The colours of price ticks: REGULAR shows up ticks green and down ticks red, INVERSE the other
 * way round.
 */
public enum TicksColorSchema {
    REGULAR("regular"), INVERSE("inverse");

    private final String m_codeName;

    TicksColorSchema(String codeName) {
        m_codeName = codeName;
    }

    public String codeName() {
        return m_codeName;
    }

    /**
     * Null for an unknown code name.
     */
    public static TicksColorSchema byCodeName(String codeName) {
        for (TicksColorSchema schema : values()) {
            if (schema.m_codeName.equals(codeName)) {
                return schema;
            }
        }
        return null;
    }
}
