package g8;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The charts an instrument of a security type has: the periods of its line chart, those that also
 * have a bar chart, the bar sizes of a chart by bar size, and its volume and annotations.
 */
public class ChartSpec {
    private static final List<String> LINE_PERIODS = Collections.unmodifiableList(Arrays.asList("1h", "2h", "1d", "1w", "1m", "3m", "1y", "5y"));
    private static final List<String> BAR_PERIODS = Collections.unmodifiableList(Arrays.asList("1d", "1w", "1m", "3m", "1y", "5y"));
    private static final List<String> BAR_SIZES = Collections.unmodifiableList(Arrays.asList("5min", "1h", "1d", "1w"));

    private final String m_secType;

    public ChartSpec(String secType) {
        m_secType = secType;
    }

    public static ChartSpec forSecType(String secType) {
        return new ChartSpec(secType);
    }

    /**
     * The symbol as chart keys name it.
     */
    public String normalizeKey(String symbol) {
        return symbol == null ? null : symbol.trim().toUpperCase(Locale.US);
    }

    /**
     * One series of prices: the server's charts are of one price each, a combo's of its own.
     */
    public boolean isSingleSeries(String symbol) {
        return true;
    }

    public boolean hasSnapshotSupport() {
        return true;
    }

    /**
     * Studies apply to the instrument's chart.
     */
    public boolean hasSubgroups(String chartSymbol) {
        return chartSymbol != null;
    }

    /**
     * The periods of the line chart.
     */
    public List<String> getSupportedBarSizes(String symbol) {
        return LINE_PERIODS;
    }

    /**
     * The periods that have a bar chart.
     */
    public List<String> getBarSizes(String symbol) {
        return BAR_PERIODS;
    }

    public boolean isBarSizeSupported(String symbol, String period) {
        return getBarSizes(symbol).contains(period);
    }

    /**
     * The bar sizes of a chart by bar size.
     */
    public List<String> getTimePeriods(String symbol) {
        return BAR_SIZES;
    }

    /**
     * Currencies trade without a volume.
     */
    public Values getVolumeSpec(String symbol) {
        return "CASH".equals(m_secType) ? new Values() : new Values("VOLUME");
    }

    public Values getExtrasSpec() {
        return new Values("EARNINGS", "DIVIDENDS");
    }

    /**
     * The names of a chart's extra series.
     */
    public static class Values {
        private final String[] m_values;

        public Values(String... values) {
            m_values = values;
        }

        public String[] getValues() {
            return m_values.clone();
        }
    }
}
