/*
 * Chooses how rows in an orders table are ordered, by tracking a selected sort type and building a
 * matching row sorter on request. The adapter starts with the sort type stored in app settings.
 * OrdersSortFactory reads the adapter's current type each time it creates a sorter, so changing
 * the type and then reapplying the sort takes effect. All sorters share OrdersSorter's helpers and
 * compare only pairs of real order rows. Any pair they cannot order falls back to the base row
 * comparison.
 */
package atws.activity.portfolio

import android.content.Context
import atws.activity.base.ActivityDelegate
import atws.app.R
import atws.shared.orders.PortfolioOrdersSortType
import atws.shared.persistent.AppSettings
import atws.shared.ui.table.TableDefaults
import control.OrderSide
import grouping.GroupRow
import text.StringUtils
import liveorders.LiveOrderRow
import liveorders.LiveOrdersTableAdapter
import liveorders.LiveOrdersTableModel
import liveorders.OrdersFooterRow
import liveorders.OrdersHeaderRow
import liveorders.OrdersMessageRow
import rows.BaseOrderRow
import sorting.RowSorter
import sorting.RowSorterProvider
import utils.SortableItem

/**
 * Adapter to work with Orders tab.
 */
class PortfolioOrdersAdapter(context: ActivityDelegate<*>, model: LiveOrdersTableModel) : LiveOrdersTableAdapter(context, model, R.layout.portfolio_order_row, TableDefaults.layout()) {

    /**
     * The value is read from app settings once, when the adapter is built. After that only
     * updateSortType changes it, and this class never writes it back to settings.
     */
    private var currentSortType: PortfolioOrdersSortType = AppSettings.instance.portfolioOrdersSortType

    /**
     * The factory holds this adapter rather than a copy of the sort type, so each sorter it
     * creates sees the latest currentSortType.
     */
    override fun createSorterProvider(context: Context?): RowSorterProvider<LiveOrderRow>? = OrdersSortFactory(context, this)

    override fun autoSortEnabled(): Boolean = false

    /**
     * @return true only if passed sortType requires changes to currently applied sorter.
     * By other words this call return true only in case you really need to reapply sort.
     */
    fun updateSortType(sortType: PortfolioOrdersSortType): Boolean {
        // Sorting is reapplied only when the sort type actually changes. For example, calling this
        // twice with ALPHABETICAL_SYMBOL returns true and then false.
        if (sortType != currentSortType) {
            currentSortType = sortType
            // The field must be assigned before reapplySort, because the factory's createSorter
            // reads currentSortType when it builds the new sorter.
            reapplySort()
            return true
        }
        return false
    }

    /**
     * Both helpers are static, so the sorters can use them without an adapter instance.
     */
    companion object {

        /**
         * @return true if row is suitable for ordering.
         */
        fun isSuitableForOrdering(liveOrderRow: LiveOrderRow): Boolean = liveOrderRow !is OrdersHeaderRow && liveOrderRow !is GroupRow && liveOrderRow !is OrdersFooterRow && liveOrderRow !is OrdersMessageRow

        /**
         * @return sort key which is extracted from row data.
         */
        @JvmStatic
        fun sortKey(liveOrderRow: BaseOrderRow): String = StringUtils.notNull(if (liveOrderRow.order?.hasSymbol() == true) liveOrderRow.order?.symbol() else liveOrderRow.descriptionPart1OrSymbol)
    }

    class OrdersSortFactory(context: Context?, val adapter: PortfolioOrdersAdapter) : LiveOrdersTableAdapter.SorterProvider(context, adapter) {

        /**
         * The when has no else branch, so a new PortfolioOrdersSortType constant will not compile
         * until it is mapped here. MOST_RECENT uses the plain OrdersSorter, which keeps the
         * default ordering.
         */
        override fun createSorter(list: List<LiveOrderRow>?): RowSorter<LiveOrderRow>? = when (adapter.currentSortType) {
            PortfolioOrdersSortType.MOST_RECENT -> OrdersSorter(list)
            PortfolioOrdersSortType.ALPHABETICAL_SYMBOL -> AlphabeticalSorter(list, true)
            PortfolioOrdersSortType.ALPHABETICAL_SYMBOL_REVERSED -> AlphabeticalSorter(list, false)
            PortfolioOrdersSortType.ORDER_STATUS -> OrderStatusSorter(list)
            PortfolioOrdersSortType.BUYS_SELLS -> BuysSellsSorter(list)
            PortfolioOrdersSortType.SELLS_BUYS -> SellsBuysSorter(list)
        }
    }

    /**
     * Base sorter for order rows; keeps the default ordering.
     */
    open class OrdersSorter(list: List<LiveOrderRow>?) : RowSorter<LiveOrderRow>(list) {

        /**
         * This is an unchecked cast that throws for any item that is not a LiveOrderRow.
         * Subclasses call it only after bothSortable has returned true.
         */
        fun SortableItem.asLiveOrderRow(): LiveOrderRow = this as LiveOrderRow

        /**
         * Header, group, footer and message rows are not sortable here when they are sort-exempt
         * or not LiveOrderRow. Such pairs go to the default comparison.
         */
        fun bothSortable(o1: SortableItem, o2: SortableItem): Boolean = !o1.isSortExempt() && !o2.isSortExempt() && o1 is LiveOrderRow && o2 is LiveOrderRow
    }

    class AlphabeticalSorter(list: List<LiveOrderRow>?, val ascending: Boolean) : OrdersSorter(list) {

        /**
         * For a descending sort the two rows swap places, which reverses the result. Keys "AAPL"
         * and "MSFT" give a negative value ascending, and a positive one descending. The String
         * compareTo call is case-sensitive. Rows with equal keys keep the base ordering.
         */
        override fun compareRows(o1: SortableItem, o2: SortableItem): Int = if (bothSortable(o1, o2)) {
            val descriptor1: LiveOrderRow = if (ascending) o1.asLiveOrderRow() else o2.asLiveOrderRow()
            val descriptor2: LiveOrderRow = if (ascending) o2.asLiveOrderRow() else o1.asLiveOrderRow()
            val r: Int = Companion.sortKey(descriptor1).compareTo(Companion.sortKey(descriptor2))
            if (r == 0) super.compareRows(o1, o2) else r
        } else super.compareRows(o1, o2)
    }

    /**
     * Orders buy and sell rows by side; other rows keep the default ordering.
     */
    abstract class SideSorter(list: List<LiveOrderRow>?) : OrdersSorter(list) {

        override fun compareRows(o1: SortableItem, o2: SortableItem): Int = if (bothSortable(o1, o2)) {
            val row1: LiveOrderRow = o1.asLiveOrderRow()
            val row2: LiveOrderRow = o2.asLiveOrderRow()
            val sideCode1: Char? = row1.sideCode
            val sideCode2: Char? = row2.sideCode
            // If either row has no side code, its position by side is undefined, so the base
            // comparison decides.
            if (sideCode1 == null || sideCode2 == null) {
                super.compareRows(o1, o2)
            } else {
                val side1 = OrderSide.fromChar(sideCode1)
                val side2 = OrderSide.fromChar(sideCode2)
                // If the sides differ and only one row is a buy or sell, that row sorts first (-1
                // when it is side1). Rows with the same side, or where neither is a buy or sell,
                // fall through to the default.
                if (side1 != side2 && (isBuyOrSell(side1) || isBuyOrSell(side2))) {
                    if (isBuyOrSell(side1) && isBuyOrSell(side2)) compareSides(side1, side2)
                    else if (isBuyOrSell(side1)) -1
                    else 1
                } else {
                    super.compareRows(o1, o2)
                }
            }
        } else {
            super.compareRows(o1, o2)
        }

        fun isBuyOrSell(side: OrderSide): Boolean = side.isBuy() || side.isSell()

        abstract fun compareSides(side1: OrderSide, side2: OrderSide): Int
    }

    class BuysSellsSorter(list: List<LiveOrderRow>?) : SideSorter(list) {

        /**
         * This is reached only when both sides are buy or sell and differ, so a buy on side1
         * always means side2 is a sell.
         */
        override fun compareSides(side1: OrderSide, side2: OrderSide): Int = if (side1.isBuy()) -1 else 1
    }

    class SellsBuysSorter(list: List<LiveOrderRow>?) : SideSorter(list) {

        override fun compareSides(side1: OrderSide, side2: OrderSide): Int = if (side1.isSell()) -1 else 1
    }

    class OrderStatusSorter(list: List<LiveOrderRow>?) : OrdersSorter(list) {

        override fun compareRows(o1: SortableItem, o2: SortableItem): Int {
            return if (bothSortable(o1, o2)) {
                val status1: Int = statusRank(o1.asLiveOrderRow().status)
                val status2: Int = statusRank(o2.asLiveOrderRow().status)
                // Ties in rank keep the base ordering. Otherwise the lower rank sorts first:
                // "Submitted" (0) comes before "Filled" (1).
                if (StringUtils.areEqual(status1, status2)) super.compareRows(o1, o2)
                else if (status1 > status2) 1
                else -1

            } else super.compareRows(o1, o2)
        }

        /**
         * Any status not listed, including null, gets rank 3 and sorts after active, filled and
         * inactive orders.
         */
        fun statusRank(s: String?): Int {
            return when (s) {
                "PendingSubmit", "PreSubmitted", "Submitted" -> 0
                "Filled" -> 1
                "Inactive" -> 2
                else -> 3
            }
        }
    }
}
