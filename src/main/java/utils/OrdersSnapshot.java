package utils;

import java.util.ArrayList;
import java.util.List;

import m.OrderCollection;
import orders.OrderData;

/**
 * A copy of orders taken at one moment, for a reader on another thread.
 */
public class OrdersSnapshot {
    private final List<OrderData> m_orders = new ArrayList<>();

    public OrdersSnapshot(OrderCollection orders) {
        for (OrderData order : orders) {
            m_orders.add(order);
        }
    }

    public int size() {
        return m_orders.size();
    }

    public List<OrderData> orders() {
        return m_orders;
    }
}
