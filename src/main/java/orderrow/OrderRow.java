package orderrow;

import model.TableRow;
import orders.OrderData;

/**
 * A row of an orders list: its order and how the row shows it.
 */
public interface OrderRow extends TableRow<Object, Object> {
    OrderData getOrderData();

    /**
     * The colour of the order's status: StatusView's filled or cancelled colour, else the colour of
     * a working order.
     */
    int getStatusColor();

    /**
     * The indent of a child order, in dp; 0 for a parent order.
     */
    int getIndentWidth();

    Character getContractTypeCode();

    String getOrderType();

    String getDescription();
}
