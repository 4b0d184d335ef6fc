package atws.activity.tradelaunchpad

/**
 * The counters of the trade page. An empty string is a counter not yet received, and null hides
 * the counter.
 */
data class TradePageCounterState(
    val orders: String?,
    val trades: String?,
    val itmOptions: String?,
    val recurring: String?
)

enum class TradePageCounterType {
    ORDERS, TRADES, ITM_OPTIONS, RECURRING
}

/**
 * A counter of the strip, with its label under it where needIconLabel says so.
 */
data class TradePageCounterItem(
    val counter: String?,
    val label: String,
    val counterType: TradePageCounterType,
    val needIconLabel: Boolean
)

/**
 * The line between two counters; index tells which one it is.
 */
data class TradePageCounterSeparator(val index: Int, val needIconLabel: Boolean)

fun interface TradePageCounterListener {
    fun onTradePageCounterClicked(type: TradePageCounterType)
}
