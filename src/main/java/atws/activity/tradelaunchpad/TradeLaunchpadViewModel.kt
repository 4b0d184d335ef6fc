/*
 * Keeps the trade page counters for orders, trades, ITM options and recurring investments in one
 * observable StateValue. The constructor registers with PortfolioManager and with
 * RecurringInvestmentManager as both a state listener and a count listener, and onCleared removes
 * all three. Every callback switches to the UI thread before changing uiState, and each update
 * copies the current state so the other counters keep their values. Recurring-state changes also
 * attach the recurring manager to the top activity.
 */
package atws.activity.tradelaunchpad

import account.RecurringInvestmentListener
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import atws.shared.app.BaseTwsPlatform
import atws.shared.recurringinvestment.RecurringInvestmentManager
import atws.shared.recurringinvestment.RecurringInvestmentStateListener
import atws.shared.util.BaseUIUtil
import cb.StateValue
import cb.StateValues
import control.AppFeatures
import activity.ActivityTracker
import portfolio.PortfolioAccount
import portfolio.PortfolioAccountListener
import portfolio.PortfolioManager
import utils.AppLogger

class TradeLaunchpadViewModel(
    savedStateHandle: SavedStateHandle
) : ViewModel(), PortfolioAccountListener, RecurringInvestmentStateListener, RecurringInvestmentListener {

    /**
     * An empty string is a counter not yet received, and null hides the counter. recurring
     * starts as null when recurring investment is unavailable.
     */
    private val uiState = StateValues.create(
        TradePageCounterState(
            orders = "",
            trades = "",
            itmOptions = null,
            recurring = if (isRecurringAvailable()) "" else null
        )
    )

    init {
        PortfolioManager.instance().addListener(this)
        // If the manager has loaded already, the current count is published once now. Later
        // changes arrive through onRecurringCountChanged.
        if (RecurringInvestmentManager.instance().isLoaded && isRecurringAvailable()) {
            onRecurringCountChanged()
        }
        RecurringInvestmentManager.instance().addStateListener(this)
        // Attaching the activity is posted to the UI thread because it needs the current top
        // activity.
        BaseTwsPlatform.runOnUiThread {
            initRecurringActivity()
        }
        RecurringInvestmentManager.instance().addListener(this)
    }

    private fun initRecurringActivity() {
        ActivityTracker.topActivity()?.let {
            RecurringInvestmentManager.instance().attachActivity(it)
        }
    }

    private fun logCounterError(error: String?) {
        AppLogger.error("Failed to get counter values. Reason: $error")
    }

    /**
     * A null summary leaves the state unchanged. With positionsInfo present, positions visible and
     * positions() null, itmOptions becomes "0"; with positionsInfo null, it becomes null and the
     * counter is hidden.
     */
    private fun updateCounters(summary: PortfolioAccount.AccountSummary?) {
        summary?.apply {
            val positions = if (positionsInfo() != null && BaseUIUtil.isPositionsVisible())
                positions() ?: "0"
            else
                null

            // The copy keeps recurring as it was, so portfolio updates never overwrite the
            // recurring count.
            uiState.value = uiState.value.copy(
                orders = ordersCount ?: "0",
                trades = trades() ?: "0",
                itmOptions = positions
            )
        }
    }

    /**
     * A count of 3 becomes "3"; availability is not checked here, so a count callback sets
     * recurring even when the initial state hid it with null.
     */
    private fun updateRecurringCount() {
        uiState.value = uiState.value.copy(
            recurring = RecurringInvestmentManager.instance().recurringCount.toString()
        )
    }

    /**
     * With no top activity nothing is attached, and the next state change tries again.
     */
    private fun attachCurrentActivity() {
        ActivityTracker.topActivity()?.let {
            RecurringInvestmentManager.instance().attachActivity(it)
        }
    }

    /**
     * Errors are only logged, so the counters keep their last values, or "" if none have arrived.
     */
    override fun onCountersFailed(error: String?) {
        BaseTwsPlatform.runOnUiThread {
            logCounterError(error)
        }
    }

    override fun onRecurringCountChanged() {
        BaseTwsPlatform.runOnUiThread {
            updateRecurringCount()
        }
    }

    override fun onRecurringStateChanged() {
        BaseTwsPlatform.runOnUiThread {
            attachCurrentActivity()
        }
    }

    override fun onCountersReceived(summary: PortfolioAccount.AccountSummary?) {
        BaseTwsPlatform.runOnUiThread {
            updateCounters(summary)
        }
    }

    /**
     * Returns the same StateValue instance each time, so observers see every later update.
     */
    fun getUiState(): StateValue<TradePageCounterState> {
        return uiState
    }

    /**
     * Read at construction for the initial recurring value and the first count publication; it is
     * not re-evaluated later.
     */
    private fun isRecurringAvailable(): Boolean =
        AppFeatures.isRecurringSupported() && RecurringInvestmentManager.instance().isEnabled

    /**
     * Removes the three registrations made in init so the managers stop calling a cleared model.
     */
    override fun onCleared() {
        super.onCleared()
        PortfolioManager.instance().removeListener(this)
        RecurringInvestmentManager.instance().removeListener(this)
        RecurringInvestmentManager.instance().removeStateListener(this)
    }
}
