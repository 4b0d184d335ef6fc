package liveorders;

/**
 * A message in the orders list.
 */
public class OrdersMessageRow extends LiveOrderRow {
    public OrdersMessageRow() {
        super(null);
    }

    @Override
    public boolean isSortExempt() {
        return true;
    }
}
