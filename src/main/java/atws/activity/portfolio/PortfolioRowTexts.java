/*
 * Gives a row's symbol, or empty text when the row has no order data or no symbol.
 */
package atws.activity.portfolio;

import orderrow.OrderRow;
import text.StringUtils;

/**
 * Texts of portfolio rows.
 */
public class PortfolioRowTexts {
    public static String getSymbol(OrderRow row) {
        return row.getOrderData() == null ? "" : StringUtils.notNull(row.getOrderData().symbol());
    }
}
