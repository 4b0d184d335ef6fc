/*
 * PortfolioManager calls this on account switches and on each summary received.
 */
package portfolio;

/**
 * Hears the account's summary.
 */
public interface PortfolioUpdateListener {
    void onAccountChanged(String accountId);

    void onSummaryUpdated(PortfolioAccount.AccountSummary accountSummary);
}
