package condition;

/**
 * What an alert's condition watches, by the code the server knows it by.
 */
public enum ConditionType {
    PRICE("p"), TIME("t");

    private final String m_code;

    ConditionType(String code) {
        m_code = code;
    }

    public String code() {
        return m_code;
    }

    public static ConditionType byCode(String code) {
        for (ConditionType type : values()) {
            if (type.m_code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
