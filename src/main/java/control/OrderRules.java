package control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * What may be ordered of an instrument, as the server's rules say: the order types and times in
 * force, the size step, the current price and the account's position.
 */
public class OrderRules {
    private final JSONObject m_json;

    public OrderRules(JSONObject json) {
        m_json = json;
    }

    public List<String> orderTypes() {
        return list("orderTypes");
    }

    public String defaultOrderType() {
        return m_json.optString("defaultOrderType", "LMT");
    }

    public List<String> timesInForce() {
        return list("tifs");
    }

    public double sizeIncrement() {
        return m_json.optDouble("sizeIncrement", 1);
    }

    public String price() {
        return m_json.optString("price", null);
    }

    public double position() {
        return m_json.optDouble("position", 0);
    }

    public String currency() {
        return m_json.optString("currency", "");
    }

    /**
     * A size the rules take: positive and a whole number of size steps.
     */
    public boolean isValidSize(double size) {
        double steps = size / sizeIncrement();
        return size > 0 && Math.abs(steps - Math.rint(steps)) < 1e-9;
    }

    public PriceFormatter priceFormatter() {
        return new PriceFormatter(m_json.optDouble("priceIncrement", 0.01));
    }

    /**
     * The price the rules give under the key (e.g. "price", "profitTakerPrice"); null without one.
     */
    public Double getPriceFor(String key) {
        double price = key == null ? Double.NaN : m_json.optDouble(key);
        return Double.isNaN(price) ? null : price;
    }

    private List<String> list(String key) {
        String value = m_json.optString(key, "");
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }
}
