package portfolio;

/**
 * The portfolio of an account.
 */
public class PortfolioAccount {

    /**
     * The account's summary: how many orders it has working, its trades, and its options in the
     * money (null where the server sends no such count).
     */
    public static class AccountSummary {
        private final String m_ordersCount;
        private final String m_tradesCount;
        private final String m_itmOptionsCount;

        public AccountSummary(String ordersCount, String tradesCount, String itmOptionsCount) {
            m_ordersCount = ordersCount;
            m_tradesCount = tradesCount;
            m_itmOptionsCount = itmOptionsCount;
        }

        public String getOrdersCount() {
            return m_ordersCount;
        }

        public String trades() {
            return m_tradesCount;
        }

        /**
         * The count of the options in the money.
         */
        public String positions() {
            return m_itmOptionsCount;
        }

        /**
         * Non-null when the server counts the account's options in the money.
         */
        public String positionsInfo() {
            return m_itmOptionsCount;
        }

        private String m_optionsTotalCount;

        /**
         * @param optionsTotalCount how many options the account holds, of which itmOptionsCount are
         * in the money.
         */
        public AccountSummary(String ordersCount, String tradesCount, String itmOptionsCount, String optionsTotalCount) {
            this(ordersCount, tradesCount, itmOptionsCount);
            m_optionsTotalCount = optionsTotalCount;
        }

        public String optionsTotalCount() {
            return m_optionsTotalCount;
        }
    }
}
