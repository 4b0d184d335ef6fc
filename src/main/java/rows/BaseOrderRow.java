package rows;

import orders.OrderData;

/**
 * A row of an orders list: its order, if it shows one.
 */
public abstract class BaseOrderRow {
    private final OrderData m_order;

    protected BaseOrderRow(OrderData order) {
        m_order = order;
    }

    public OrderData getOrder() {
        return m_order;
    }

    /**
     * The first part of the row's description, or its symbol.
     */
    public String getDescriptionPart1OrSymbol() {
        return m_order == null ? "" : m_order.symbol();
    }
}
