package liveorders;

/**
 * The footer of the orders list.
 */
public class OrdersFooterRow extends LiveOrderRow {
    public OrdersFooterRow() {
        super(null);
    }

    @Override
    public boolean isSortExempt() {
        return true;
    }
}
