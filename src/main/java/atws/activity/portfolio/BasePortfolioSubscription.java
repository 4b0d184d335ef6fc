/*
 * Subscription operations that the portfolio adapter and table rely on: refreshing items, the
 * contract-details item model, the progress shown during slow sorts, and the table data source.
 */
package atws.activity.portfolio;

import atws.shared.activity.base.BaseSubscriptionLogic;
import atws.shared.activity.base.ItemsModel;
import atws.shared.activity.base.TableDataSource;

import contractdetails.ContractDetailsData;

import contract.Conid;

public interface BasePortfolioSubscription {
    void refreshItems();

    ItemsModel<Conid, ContractDetailsData> getItemsModel();

    BaseSubscriptionLogic.Progress getProgress();

    TableDataSource getTableDataSource();

    /**
     * The table model's callback: its data changed.
     */
    default void onCallback() {
    }
}
