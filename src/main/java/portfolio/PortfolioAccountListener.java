package portfolio;

/**
 * Hears the account's counters: its orders, trades and in-the-money options.
 */
public interface PortfolioAccountListener {
    void onCountersReceived(PortfolioAccount.AccountSummary summary);

    void onCountersFailed(String error);
}
