package k1;

import atws.shared.orderstrades.OrdersTradesPageType;

/**
 * What a screen's pages ask of the screen.
 */
public interface ScreenCallbacks {
    /**
     * The screen opens the orders and trades page itself; false lets the caller open the screen.
     */
    boolean processTradeLaunchpadClick(OrdersTradesPageType pageType);
}
