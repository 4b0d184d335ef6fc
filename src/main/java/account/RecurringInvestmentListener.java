package account;

/**
 * Hears the count of the user's recurring investments change.
 */
public interface RecurringInvestmentListener {
    void onRecurringCountChanged();
}
