package atws.shared.recurringinvestment;

/**
 * Hears that the user's recurring investments changed.
 */
public interface RecurringInvestmentListener extends account.RecurringInvestmentListener {
    void onChanged();

    @Override
    default void onRecurringCountChanged() {
        onChanged();
    }
}
