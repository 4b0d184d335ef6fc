/*
 * Lists the launchpad toolbox's tools with their title string and icon resources. all() returns
 * the entries in declaration order, dropping recurring investment unless both the app feature and
 * the manager allow it.
 */
package atws.activity.tradelaunchpad

import atws.app.R
import atws.shared.recurringinvestment.RecurringInvestmentManager
import control.AppFeatures

/**
 * The tools of the trade launchpad's toolbox, each with its title and icon.
 */
enum class ToolboxToolType(val stringRes: Int?, val iconRes: Int?) {
    /**
     * Buy and Sell have a null icon resource, so they carry no icon drawable.
     */
    BUY(R.string.BUY, null),
    SELL(R.string.SELL, null),
    OPTION_CHAIN(R.string.OPTION_CHAIN, R.drawable.ic_toolbox_tool),
    OPTION_WIZARD(R.string.SEARCH_TITTLE_OPTION_WIZARD, R.drawable.ic_toolbox_tool),
    STOCK_SCANNER(R.string.STOCK_SCANNER, R.drawable.ic_toolbox_tool),
    ADVANCED_SCANNER(R.string.ADVANCED_SCANNER, R.drawable.ic_toolbox_tool),
    EVENT_CALENDAR(R.string.EVENT_CALENDAR, R.drawable.ic_toolbox_tool),
    BOOK_TRADER(R.string.BOOK_TRADER, R.drawable.ic_toolbox_tool),
    RECURRING_INVESTMENT(R.string.RECURRING_INVESTMENT, R.drawable.ic_toolbox_tool),
    EVENT_TRADER(R.string.EVENT_TRADER, R.drawable.ic_toolbox_tool),
    TAX_OPTIMIZER(R.string.TAX_OPTIMIZER, R.drawable.ic_toolbox_tool),
    CRYPTO_PLUS(R.string.CRYPTO_PLUS, R.drawable.ic_toolbox_tool),
    IPO_SUBSCRIPTIONS(R.string.IPO_SUBSCRIPTIONS, R.drawable.ic_toolbox_tool),
    ASK_IBOT(R.string.ASK_IBOT, R.drawable.ic_toolbox_tool),
    TRADING_ASSISTANT(R.string.TRADING_ASSISTANT, R.drawable.ic_toolbox_tool),
    TRADING_SETTINGS(R.string.TRADING_SETTINGS, R.drawable.ic_toolbox_tool);

    companion object {
        /**
         * The tools the user has: recurring investment only where the account may invest so.
         */
        @JvmStatic
        fun all(): List<ToolboxToolType> = values().filter {
            // Every other tool passes; for recurring investment the feature check comes first, so
            // the manager is asked only when the feature is supported.
            it != RECURRING_INVESTMENT || AppFeatures.isRecurringSupported() && RecurringInvestmentManager.instance().isEnabled
        }
    }
}
