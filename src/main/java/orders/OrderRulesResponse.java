package orders;

import org.json.JSONObject;

import control.OrderRules;

/**
 * The server's answer to an order rules request: the rules, and which rules they are.
 */
public class OrderRulesResponse {
    private final OrderRulesType m_type;
    private final OrderRules m_rules;
    private final AdditionalOrders m_additionalOrders;

    public OrderRulesResponse(OrderRulesType type, JSONObject json) {
        m_type = type;
        m_rules = new OrderRules(json);
        OrderPreset bracket = OrderPreset.bracket(json);
        m_additionalOrders = bracket == null ? null : new AdditionalOrders(bracket);
    }

    /**
     * The orders proposed to attach; null when the rules propose none.
     */
    public AdditionalOrders additionalOrders() {
        return m_additionalOrders;
    }

    public control.PriceFormatter priceFormatter() {
        return m_rules.priceFormatter();
    }

    public OrderRulesType rulesType() {
        return m_type;
    }

    public OrderRules getRules() {
        return m_rules;
    }
}
