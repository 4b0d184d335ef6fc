/*
 * Identifies how a symbol's chart is drawn by the symbol and the larger-charts preference; equals
 * and hashCode both use the two fields, so equal settings hash alike.
 */
package atws.shared.chart;

import atws.shared.persistent.AppSettings;

/**
 * How a symbol's chart is drawn: with thick lines when the user chose larger charts.
 */
public class ChartSettings {
    private final String m_symbol;
    private final boolean m_larger;

    public ChartSettings(String symbol, boolean larger) {
        m_symbol = symbol;
        m_larger = larger;
    }

    public static ChartSettings forSymbol(String symbol) {
        // Without loaded app settings the preference reads as off.
        return new ChartSettings(symbol, AppSettings.instance != null && AppSettings.instance.isLargerCharts());
    }

    @Override
    public boolean equals(Object o) {
        // Either symbol may be null; Objects.equals treats two nulls as equal.
        return o instanceof ChartSettings && ((ChartSettings) o).m_larger == m_larger
                && java.util.Objects.equals(((ChartSettings) o).m_symbol, m_symbol);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(m_symbol, m_larger);
    }
}
