package g8;

/**
 * How a chart shows its bars: PRIMARY a line of the closes, SECONDARY the closes' area, BAR a bar
 * per period with its open, high, low and close.
 */
public enum ChartType {
    PRIMARY("line"), SECONDARY("area"), BAR("bar");

    private final String m_name;

    ChartType(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Null for an unknown name.
     */
    public static ChartType fromName(String name) {
        for (ChartType type : values()) {
            if (type.m_name.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
