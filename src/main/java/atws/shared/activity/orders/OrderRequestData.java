package atws.shared.activity.orders;

import orders.OrderData;

/**
 * The values of an order that the entry's fields show: size, type, limit price and time in force.
 */
public class OrderRequestData {
    public final String quantity;
    public final String orderType;
    public final String price;
    public final String tif;

    public OrderRequestData(String quantity, String orderType, String price, String tif) {
        this.quantity = quantity;
        this.orderType = orderType;
        this.price = price;
        this.tif = tif;
    }

    /**
     * The values of an order the server sent.
     */
    public static OrderRequestData of(OrderData order) {
        return new OrderRequestData(order.getTotalSize(), order.field("ORDER_TYPE"), order.field("PRICE"), order.field("TIF"));
    }
}
