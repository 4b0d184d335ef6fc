package k1;

import atws.shared.orderstrades.OrdersTradesPageType;

/**
 * A screen that shows the orders and trades: the trade launchpad's counters open its pages.
 */
public interface OrdersTradesHost {
    boolean processTradeLaunchpadClick(OrdersTradesPageType action);

    /**
     * Shows or hides the screen's search.
     */
    void setSearchVisibility(int visibility);
}
