package contract;

/**
 * The security types, by the keys the server names them with.
 */
public enum SecType {
    STOCK("STK"), OPTION("OPT"), FUTURE("FUT"), CASH("CASH"), COMBO("BAG");

    private final String m_key;

    SecType(String key) {
        m_key = key;
    }

    public String key() {
        return m_key;
    }

    /**
     * The type of the key; null for a key of another type.
     */
    public static SecType get(String key) {
        for (SecType type : values()) {
            if (type.m_key.equals(key)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isCash(SecType type) {
        return type == CASH;
    }
}
