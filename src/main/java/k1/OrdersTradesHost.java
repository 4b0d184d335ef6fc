package k1;

/**
 * A screen that shows the orders and trades: the trade launchpad's counters open its pages.
 */
public interface OrdersTradesHost extends TradeLaunchpadClickHandler {
    /**
     * Shows or hides the screen's search.
     */
    void setSearchVisibility(int visibility);
}
