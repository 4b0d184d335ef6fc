package liveorders;

import orders.OrderData;
import rows.BaseOrderRow;
import utils.SortableItem;

/**
 * A row of the live orders list.
 */
public class LiveOrderRow extends BaseOrderRow implements SortableItem, orderrow.OrderRow {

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

    @Override
    public OrderData getOrderData() {
        return getOrder();
    }

    @Override
    public int getStatusColor() {
        return atws.shared.activity.liveorders.StatusView.colorOf(getStatus());
    }

    @Override
    public int getIndentWidth() {
        return 0;
    }

    @Override
    public Character getContractTypeCode() {
        String type = getOrder() == null ? null : getOrder().field("SEC_TYPE");
        return type == null || type.isEmpty() ? null : type.charAt(0);
    }

    @Override
    public String getOrderType() {
        return getOrder() == null ? null : getOrder().field("ORDER_TYPE");
    }

    /**
     * What the order does: side, size and price; a market order has no price.
     */
    @Override
    public String getDescription() {
        OrderData order = getOrder();
        String price = order == null ? null : order.field("PRICE");
        return order == null ? "" : order.field("SIDE_NAME") + " " + order.field("QUANTITY") + (price == null || price.isEmpty() ? "" : " @ " + price);
    }
}
