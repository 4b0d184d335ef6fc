/*
 * Portfolio-backed subscription for the trade launchpad. It adds the launchpad market data field
 * to the request and passes record changes to the bottom sheet that acts as its activity delegate.
 * It also watches the account funding value so the sheet can refresh once funds arrive. Both
 * callbacks reach the sheet only when the delegate is an ImpactTradeLaunchpadBottomSheet, and the
 * funding watcher runs only between onResume and onPause.
 */
package app.launchpad

import account.AccountDataManager
import account.Account
import androidx.fragment.app.FragmentActivity
import atws.activity.portfolio.BasePortfolioActivity
import atws.impact.dialogs.tradelaunchpad.ImpactTradeLaunchpadBottomSheet
import atws.shared.activity.base.ActivityNavigator
import atws.shared.activity.base.BaseSubscription
import control.Record
import mb.MarketDataFieldList
import marketdata.MarketDataFields
import contract.Conid
import atws.shared.util.ContractDetailsLauncher
import utils.NumberUtils

class ImpactTradeLaunchpadSubscription(key: BaseSubscription.SubscriptionContext) : BasePortfolioActivity(key), AccountDataManager.Listener {
   val fundAccountWatcher = AccountDataManager.Watcher(arrayOf(AccountDataManager.FUNDING_KEY), this::onAccountDataChanged)

    override fun onAccountDataChanged(key: Conid?, label: String?, value: String?, details: String?, account: Account?) {
        // Only a change to the funding key with a positive value counts; other keys and
        // non-positive funding values are ignored.
        if (AccountDataManager.FUNDING_KEY == key && NumberUtils.isPositive(value)) {
          (activityDelegate() as? ImpactTradeLaunchpadBottomSheet)?.updateOnFundAccount()
        }
    }

    override fun onPause() {
        super.onPause()
        fundAccountWatcher.unsubscribe()
    }

    override fun onResume() {
        // The watcher starts before the base resume and stops after the base pause, so the two
        // steps mirror each other.
        fundAccountWatcher.subscribe()
        super.onResume()
    }

    /**
     * Add into portfolio request: [MarketDataFields.TRADE_LAUNCHPAD]
     */
    override fun createFieldKeys(): MarketDataFieldList {
        return super.createFieldKeys().apply {
            add(MarketDataFields.TRADE_LAUNCHPAD)
        }
    }

    override fun onRecordsChanged() {
        (activityDelegate() as? ImpactTradeLaunchpadBottomSheet)?.updateAdapter()
    }

    fun openContractDetails(record: Record, openCDCallback: Runnable) {
        activity()?.let {
            // Nothing happens when no activity is attached, and then openCDCallback is never run.
            ContractDetailsLauncher().open(ActivityNavigator.Default(), it as FragmentActivity, record.conid(), record.secType(), openCDCallback)
        }
    }
}
