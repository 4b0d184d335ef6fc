package grouping;

import liveorders.LiveOrderRow;

/**
 * The head of a group of orders.
 */
public class GroupRow extends LiveOrderRow {
    public GroupRow() {
        super(null);
    }

    @Override
    public boolean isSortExempt() {
        return true;
    }
}
