package portfolio;

/**
 * Hears the account summary that the portfolio manager receives.
 */
public interface PartitionListener {
    void onAccountsRefresh(PortfolioAccount.AccountSummary accountSummary);
}
