package k1;

import atws.shared.orderstrades.OrdersTradesPageType;

/**
 * A screen that shows the trade launchpad's orders and trades itself.
 */
public interface TradeLaunchpadClickHandler {
    /**
     * The screen opens the orders and trades page itself; false lets the caller open the screen.
     */
    boolean processTradeLaunchpadClick(OrdersTradesPageType page);
}
