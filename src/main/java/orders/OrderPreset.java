package orders;

import org.json.JSONObject;

/**
 * An order the rules propose: its limit price and stop price, and for a bracket its profit taker
 * and stop loss.
 */
public class OrderPreset {
    private final Double m_limitPrice;
    private final Double m_stopPrice;
    private final OrderPreset m_profitTaker;
    private final OrderPreset m_stopLoss;

    public OrderPreset(Double limitPrice, Double stopPrice, OrderPreset profitTaker, OrderPreset stopLoss) {
        m_limitPrice = limitPrice;
        m_stopPrice = stopPrice;
        m_profitTaker = profitTaker;
        m_stopLoss = stopLoss;
    }

    /**
     * The bracket the server's rules propose ("profitTakerPrice", "stopLossPrice"); null without one.
     */
    static OrderPreset bracket(JSONObject rules) {
        if (!rules.has("profitTakerPrice") && !rules.has("stopLossPrice")) {
            return null;
        }
        return new OrderPreset(null, null, new OrderPreset(price(rules, "profitTakerPrice"), null, null, null),
                new OrderPreset(null, price(rules, "stopLossPrice"), null, null));
    }

    private static Double price(JSONObject rules, String key) {
        double price = rules.optDouble(key);
        return Double.isNaN(price) ? null : price;
    }

    public Double limitPrice() {
        return m_limitPrice;
    }

    public Double stopPrice() {
        return m_stopPrice;
    }

    public OrderPreset profitTaker() {
        return m_profitTaker;
    }

    public OrderPreset stopLoss() {
        return m_stopLoss;
    }
}
