package liveorders;

/**
 * The header of the orders list.
 */
public class OrdersHeaderRow extends LiveOrderRow {
    public OrdersHeaderRow() {
        super(null);
    }

    @Override
    public boolean isSortExempt() {
        return true;
    }
}
