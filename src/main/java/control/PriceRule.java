package control;

import java.util.Locale;

/**
 * How a contract's prices are written: the number of decimals of its price increment.
 */
public class PriceRule {
    private final int m_decimals;

    public PriceRule(int decimals) {
        m_decimals = decimals;
    }

    public String format(double price) {
        return String.format(Locale.US, "%." + m_decimals + "f", price);
    }
}
