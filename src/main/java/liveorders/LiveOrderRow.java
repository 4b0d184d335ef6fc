package liveorders;

import orders.OrderData;
import rows.BaseOrderRow;
import utils.SortableItem;

/**
 * A row of the live orders list.
 */
public class LiveOrderRow extends BaseOrderRow implements SortableItem {

    public LiveOrderRow(OrderData order) {
        super(order);
    }

    /**
     * The side's code: 'B' or 'S'; null for a row without an order.
     */
    public Character getSideCode() {
        String side = getOrder() == null ? null : getOrder().field("SIDE");
        return side == null || side.isEmpty() ? null : side.charAt(0);
    }

    public String getStatus() {
        return getOrder() == null ? null : getOrder().field("STATUS");
    }

    /**
     * The row as the list shows it.
     */
    public String text() {
        OrderData order = getOrder();
        return order == null ? "" : order.field("SIDE_NAME") + " " + order.field("QUANTITY") + " " + order.symbol() + " @ " + order.field("PRICE") + " " + getStatus();
    }
}
