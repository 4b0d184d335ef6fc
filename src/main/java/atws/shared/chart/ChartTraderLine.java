package atws.shared.chart;

import control.LineKind;
import orders.OrderData;

/**
 * A line over a chart at a price: an order's, with its label.
 */
public class ChartTraderLine {
    private final LineKind m_type;
    private final OrderData m_order;
    private volatile double m_price;
    private final String m_label;

    public ChartTraderLine(LineKind type, OrderData order, double price, String label) {
        m_type = type;
        m_order = order;
        m_price = price;
        m_label = label;
    }

    public LineKind getType() {
        return m_type;
    }

    /**
     * The order of an ORDER line; null for other lines.
     */
    public OrderData getOrder() {
        return m_order;
    }

    public double getPrice() {
        return m_price;
    }

    /**
     * The line is dragged to the price.
     */
    public void setPrice(double price) {
        m_price = price;
    }

    public String getLabel() {
        return m_label;
    }
}
