package control;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Reads and writes prices at the rules' price step (e.g. 0.01).
 */
public class PriceFormatter {
    private final int m_decimals;

    public PriceFormatter(double priceIncrement) {
        m_decimals = Math.max(0, BigDecimal.valueOf(priceIncrement).stripTrailingZeros().scale());
    }

    /**
     * The price of the text; NaN when it is none.
     */
    public double parse(String text) {
        Double price = parseNullable(text);
        return price == null ? Double.NaN : price;
    }

    /**
     * The price of the text; null when it is none.
     */
    public Double parseNullable(String text) {
        return text == null ? null : utils.NumberUtils.parseDouble(text.trim());
    }

    public CharSequence format(double price) {
        return BigDecimal.valueOf(price).setScale(m_decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
