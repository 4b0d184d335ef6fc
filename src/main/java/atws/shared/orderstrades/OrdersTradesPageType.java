package atws.shared.orderstrades;

/**
 * The pages of the orders and trades screen.
 */
public enum OrdersTradesPageType {
    ORDERS, TRADES, CARBON_TRANSACTIONS, RECURRING
}
