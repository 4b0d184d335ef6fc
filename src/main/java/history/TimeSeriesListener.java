package history;

import g8.ChartKey;

/**
 * Hears the time series of a chart key: its bars, or why there are none.
 */
public interface TimeSeriesListener {
    void onChartData(ChartKey timeSeriesKey, ChartData chartData);

    /**
     * @param currentKey the key whose data the listener still has, or null when it has none.
     */
    void onChartError(ChartKey requestedKey, ChartKey currentKey, String error);
}
