/*
 * Holds the orders screen's search-mode, orders-received and filled or cancelled visibility flags,
 * alongside reassignable, nullable event fields.
 */
package atws.activity.portfolio

data class PortfolioOrdersViewState(
        val localSearchMode: Boolean,
        val ordersReceived: Boolean,
        var localSearchModeSetEvent: PortfolioConstants?,
        var extraListenerEmitEvent: ExtraListenerEmitEvent?,
        var filterTextChangedEvent: FilterTextChangedEvent?,
        var updateSortEvent: PortfolioLayoutConstants?,
        val showCancelledOrders: Boolean,
        val showFilledOrders: Boolean
)
