/*
 * Builds a comma-separated field list by appending groups of names to a shared StringBuilder.
 * Callers choose which groups to add and in what order.
 */
package x7;

/**
 * The field names a portfolio subscription asks the server for, joined by commas.
 */
public class PortfolioFields {
    public static void appendRowTypeFields(StringBuilder builder) {
        append(builder, "ROW_TYPE");
    }

    public static void appendPositionFields(StringBuilder builder) {
        append(builder, "POSITION", "AVG_PRICE");
    }

    public static void appendPnlRealTimeFields(StringBuilder builder) {
        append(builder, "DAILY_PNL", "UNREALIZED_PNL");
    }

    public static void appendAllColumns(StringBuilder builder) {
        append(builder, "SYMBOL", "LAST_PRICE", "LAST_SIZE", "MARKET_VALUE", "NET_LIQUIDATION");
    }

    private static void append(StringBuilder builder, String... fields) {
        for (String field : fields) {
            // A comma goes before a field only when the builder already holds text, so an empty
            // builder gets no leading comma: appendRowTypeFields then appendPositionFields gives
            // "ROW_TYPE,POSITION,AVG_PRICE".
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(field);
        }
    }
}
