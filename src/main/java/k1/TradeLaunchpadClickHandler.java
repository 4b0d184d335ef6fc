package k1;

import atws.shared.orderstrades.OrdersTradesPageType;

/**
 * A screen that shows the trade launchpad's orders and trades itself.
 */
public interface TradeLaunchpadClickHandler {
    /**
     * @return the screen showed the page.
     */
    boolean processTradeLaunchpadClick(OrdersTradesPageType page);
}
