package atws.shared.activity.orders;

import java.util.List;

import control.Record;
import orders.AdditionalOrders;
import orders.OrderPreset;
import orders.OrderRulesResponse;
import probability.PriceProbability;
import text.StringUtils;

/**
 * One exit of the exit strategy: the profit taker (a limit order) or the stop loss (a stop
 * order), whether it is on, its price and the probability that the price reaches it.
 */
public class ExitLeg {
    private final boolean m_profitTaker;
    private final PriceField m_priceField = new PriceField();
    private boolean m_active = true;
    private String m_price;
    private PriceProbability m_probability;

    public ExitLeg(boolean profitTaker) {
        m_profitTaker = profitTaker;
    }

    public boolean isProfitTaker() {
        return m_profitTaker;
    }

    public boolean isActive() {
        return m_active;
    }

    public void setActive(boolean active) {
        m_active = active;
    }

    public String price() {
        return m_price;
    }

    /**
     * A new price: the field shows it, and its probability is asked for again.
     */
    public void setPrice(String price) {
        if (!StringUtils.areEqual(m_price, price)) {
            m_probability = null;
        }
        m_price = price;
        m_priceField.setText(price);
    }

    /**
     * The text the leg's price field holds (what the user typed).
     */
    public PriceField priceField() {
        return m_priceField;
    }

    public PriceProbability probability() {
        return m_probability;
    }

    public void setProbability(PriceProbability probability) {
        m_probability = probability;
    }

    /**
     * An active leg with a price goes into the list (the chart's lines).
     */
    public void addTo(List<ExitLeg> legs) {
        if (m_active && !StringUtils.isEmpty(m_price)) {
            legs.add(this);
        }
    }

    /**
     * Places the leg as far from the position's (or order's) price as the rules' proposed bracket
     * is from the rules' price: above it for the profit taker of a buy, below it for its stop
     * loss, and the other way round for a sell. Rules without a proposed bracket leave the price.
     */
    public void initFromRules(OrderRulesResponse rules, Record record, IOrderData position) {
        AdditionalOrders additional = rules.additionalOrders();
        OrderPreset preset = additional == null ? null : additional.defaultPreset();
        OrderPreset leg = preset == null ? null : (m_profitTaker ? preset.profitTaker() : preset.stopLoss());
        Double legPrice = leg == null ? null : (m_profitTaker ? leg.limitPrice() : leg.stopPrice());
        Double rulesPrice = rules.priceFormatter().parseNullable(rules.getRules().price());
        Double base = null;
        if (position != null) {
            base = rules.priceFormatter().parseNullable(position.currentPrice());
            if (base == null) {
                base = rules.priceFormatter().parseNullable(position.initialPrice());
            }
        }
        if (base == null) {
            base = rulesPrice != null ? rulesPrice : rules.priceFormatter().parseNullable(record.lastPrice());
        }
        if (legPrice == null || rulesPrice == null || base == null) {
            return;
        }
        double offset = Math.abs(legPrice - rulesPrice);
        boolean sell = position != null && position.side() != null && position.side() == 'S';
        double direction = (m_profitTaker ? 1 : -1) * (sell ? -1 : 1);
        double price = base + direction * offset;
        if (price > 0) {
            setPrice(rules.priceFormatter().format(price).toString());
        }
    }

    /**
     * The text of a leg's price field.
     */
    public static class PriceField {
        private String m_text;

        public String text() {
            return m_text;
        }

        public void setText(String text) {
            m_text = text;
        }
    }
}
