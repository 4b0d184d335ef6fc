package atws.shared.recurringinvestment;

/**
 * Hears the recurring investments load or drop with the session.
 */
public interface RecurringInvestmentStateListener {
    void onRecurringStateChanged();
}
