package contract;

/**
 * A contract id as the app writes it: "<number>@<symbol>", e.g. "265598@SMART".
 */
public class Conid {
    private final int m_type;
    private final String m_symbol;

    public Conid(int type, String symbol) {
        m_type = type;
        m_symbol = symbol;
    }

    /**
     * @param conidEx the id as the app writes it, with or without "@".
     */
    public Conid(String conidEx) {
        this(getType(conidEx), getSymbol(conidEx));
    }

    /**
     * The number of the contract id.
     */
    public int conid() {
        return m_type;
    }

    /**
     * The id as the app writes it: "265598@SMART", or "265598" without the part after "@".
     */
    public String conidEx() {
        return m_symbol == null ? Integer.toString(m_type) : m_type + "@" + m_symbol;
    }

    /**
     * The number before "@"; 0 when it is missing or not a number.
     */
    public static int getType(String conid) {
        int at = conid.indexOf('@');
        try {
            return Integer.parseInt(at < 0 ? conid : conid.substring(0, at));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The part after "@", or null.
     */
    public static String getSymbol(String conid) {
        int at = conid.indexOf('@');
        return at < 0 ? null : conid.substring(at + 1);
    }
}
