package portfolio;

/**
 * The portfolio of an account.
 */
public class PortfolioAccount {

    /**
     * The account's summary: how many orders it has working.
     */
    public static class AccountSummary {
        private final String m_ordersCount;

        public AccountSummary(String ordersCount) {
            m_ordersCount = ordersCount;
        }

        public String getOrdersCount() {
            return m_ordersCount;
        }
    }
}
