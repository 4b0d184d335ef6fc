package portfolio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The totals of a portfolio, by name; a later partition updates the values it carries.
 */
public class Partition {
    private final Map<String, String> m_values = new LinkedHashMap<>();

    public Partition(Map<String, String> values) {
        m_values.putAll(values);
    }

    public String value(String name) {
        return m_values.get(name);
    }

    /**
     * The totals of the portfolio, or null when the partition carries none.
     */
    public Totals getTotals() {
        return m_values.containsKey("DAILY_PNL") ? new Totals() : null;
    }

    public void update(Partition other) {
        if (other != null) {
            m_values.putAll(other.m_values);
        }
    }

    /**
     * The portfolio's totals as the server formats them.
     */
    public class Totals {
        public String getDailyPnl() {
            return value("DAILY_PNL");
        }

        public String getDailyPnlPerc() {
            return value("DAILY_PNL_PERC");
        }
    }
}
