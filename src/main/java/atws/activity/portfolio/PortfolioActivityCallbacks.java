/*
 * Delegate calls the portfolio logic makes: get the counter callback, refresh the UI from a
 * record, refresh recurring-investment data.
 */
package atws.activity.portfolio;

import atws.activity.base.ActivityDelegate;

import control.Record;

public interface PortfolioActivityCallbacks extends ActivityDelegate {

    BasePortfolioActivity.CounterCallback getCounterCallback();

    void updateFromRecordInUI(Record record);

    void updateRecurringInvestmentData();
}
