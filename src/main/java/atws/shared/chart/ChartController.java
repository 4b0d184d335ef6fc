package atws.shared.chart;

import java.util.ArrayList;
import java.util.List;

import atws.shared.activity.orders.ExitLeg;
import atws.shared.activity.orders.IOrderData;
import orders.OrderData;
import orders.OrderRulesResponse;

/**
 * What the exit strategy's chart draws: the lines of the exit legs around the position's (or
 * order's) price, the parent order, and the rules' price step. The native chart view is not part
 * of this build; the screen shows the legs' prices and probabilities instead.
 */
public class ChartController {
    /** How far ahead (ms) the probabilities of the legs' prices are asked for: a day. */
    public static final long PROBABILITY_TIME_OFFSET = 24 * 60 * 60 * 1000L;

    private final List<ExitLeg> m_legs = new ArrayList<>();
    private IOrderData m_position;
    private OrderData m_parentOrder;
    private OrderRulesResponse m_orderRules;

    public synchronized void setPrices(List<ExitLeg> legs, IOrderData position) {
        m_legs.clear();
        m_legs.addAll(legs);
        m_position = position;
    }

    public synchronized List<ExitLeg> legs() {
        return new ArrayList<>(m_legs);
    }

    public IOrderData position() {
        return m_position;
    }

    public void setParentOrder(OrderData parentOrder) {
        m_parentOrder = parentOrder;
    }

    public OrderData parentOrder() {
        return m_parentOrder;
    }

    public void setOrderRules(OrderRulesResponse orderRules) {
        m_orderRules = orderRules;
    }

    /**
     * The chart has what it draws: the rules and the legs' lines.
     */
    public synchronized boolean isLoaded() {
        return m_orderRules != null && !m_legs.isEmpty();
    }
}
