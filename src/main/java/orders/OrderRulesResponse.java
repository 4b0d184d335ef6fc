package orders;

import org.json.JSONObject;

import control.OrderRules;

/**
 * The server's answer to an order rules request: the rules, and which rules they are.
 */
public class OrderRulesResponse {
    private final OrderRulesType m_type;
    private final OrderRules m_rules;

    public OrderRulesResponse(OrderRulesType type, JSONObject json) {
        m_type = type;
        m_rules = new OrderRules(json);
    }

    public OrderRulesType rulesType() {
        return m_type;
    }

    public OrderRules getRules() {
        return m_rules;
    }
}
