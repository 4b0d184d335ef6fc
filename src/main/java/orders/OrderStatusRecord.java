package orders;

/**
 * The status of a working or filled order, as the bracket's rules request reads it.
 */
public class OrderStatusRecord {
    private final OrderData m_order;

    public OrderStatusRecord(OrderData order) {
        m_order = order;
    }

    public String getOrderType() {
        return m_order.orderType();
    }

    public Number getQuantity() {
        return m_order.size();
    }

    public boolean isSell() {
        Character side = m_order.side();
        return side != null && side == 'S';
    }

    /**
     * The key of the rules' price that a limit order takes: the current price.
     */
    public String getPrimaryPriceKey() {
        return "price";
    }

    public String getSecondaryPriceKey() {
        return "price";
    }

    public String getStopPriceKey() {
        return "stopLossPrice";
    }

    public String getNote() {
        return m_order.orderOrigin();
    }

    public Double getAvgPrice() {
        return utils.NumberUtils.parseDouble(m_order.getAvgPrice());
    }

    public Double getLastPrice() {
        return utils.NumberUtils.parseDouble(m_order.getLastFillPrice());
    }

    public Boolean isOutsideRth() {
        return "1".equals(m_order.field("OUTSIDE_RTH"));
    }

    @Override
    public String toString() {
        return "OrderStatusRecord[" + m_order.orderId() + " " + m_order.status() + "]";
    }
}
