package orders;

/**
 * The legs of a combo order.
 */
public class OrderLegs {
    /**
     * One leg: its instrument and its symbol.
     */
    public static class Leg {
        private final String m_conid;
        private final String m_symbol;

        public Leg(String conid, String symbol) {
            m_conid = conid;
            m_symbol = symbol;
        }

        public String conid() {
            return m_conid;
        }

        public String symbol() {
            return m_symbol;
        }
    }
}
