package atws.activity.portfolio;

import atws.shared.activity.base.BaseSubscriptionLogic;
import atws.shared.activity.base.ItemsModel;

import contractdetails.ContractDetailsData;

import contracts.Conid;

/**
 * Subscription side used by the adapter: item refresh, the items model, and progress display.
 */
public interface BasePortfolioSubscription {
    void refreshItems();

    ItemsModel<Conid, ContractDetailsData> getItemsModel();

    BaseSubscriptionLogic.Progress getProgress();
}
