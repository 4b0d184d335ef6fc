package app.navmenu

import atws.activity.navmenu.NavMenuItem
import atws.app.R
import portfolio.Partition
import resources.StringResources

/**
 * The account menu's summary row: the totals of the last partition received.
 */
class AccountSummaryNavItem : NavMenuItem {
    private var partition: Partition? = null

    override fun type() = NavMenuItem.Type.ACCOUNT_SUMMARY

    fun updatePartition(p: Partition) {
        partition = p
    }

    /**
     * Net liquidation and daily P&L with its percent; empty until a partition arrives.
     */
    fun text(): String = partition?.let {
        "${StringResources.getString(R.string.NET_LIQUIDATION)} ${it.value("NET_LIQUIDATION")}\n" +
                "${StringResources.getString(R.string.DAILY_PNL)} ${it.value("DAILY_PNL")} (${it.value("DAILY_PNL_PERC")})"
    } ?: ""
}
