/*
 * Keeps a fixed snapshot of orders that callers can read by index or iterate but cannot change.
 */
package m;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import orders.OrderData;

/**
 * Orders, in the order the server sent them.
 */
public class OrderCollection implements Iterable<OrderData> {
    private final List<OrderData> m_orders;

    public OrderCollection(List<OrderData> orders) {
        // Copied first, so later changes to the caller's list don't show; add, set and iterator
        // remove then throw.
        m_orders = Collections.unmodifiableList(new ArrayList<>(orders));
    }

    public int size() {
        return m_orders.size();
    }

    public OrderData get(int index) {
        return m_orders.get(index);
    }

    @Override
    public Iterator<OrderData> iterator() {
        return m_orders.iterator();
    }
}
