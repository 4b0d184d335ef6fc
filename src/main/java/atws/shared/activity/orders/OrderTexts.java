package atws.shared.activity.orders;

import orderrow.OrderRow;
import text.StringUtils;

/**
 * Texts of an order row.
 */
public class OrderTexts {
    /**
     * The contract's details beyond its symbol: the currency of the order.
     */
    public static String getContractDetails(OrderRow row) {
        return row.getOrderData() == null ? "" : StringUtils.notNull(row.getOrderData().field("CURRENCY"));
    }

    /**
     * "filled/total".
     */
    public static String formatFilled(String filled, String total) {
        return (StringUtils.isEmpty(filled) ? "0" : filled) + "/" + StringUtils.notNull(total);
    }
}
