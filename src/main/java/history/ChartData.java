package history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import g8.ChartKey;
import g8.ChartSeries;

/**
 * The bars of a chart key as the server sent them, oldest first. A new update makes a new
 * ChartData, so a painted one does not change.
 */
public class ChartData implements ChartSeries {
    private final ChartKey m_key;
    private final List<Bar> m_bars;
    private final long m_barMillis;
    private final int m_requestedBars;
    private final TimeSeriesManager.RequestStatus m_status;
    private final ContractDetails m_details;
    private double m_min = Double.NaN;
    private double m_max = Double.NaN;

    public ChartData(ChartKey key, List<Bar> bars, long barMillis, int requestedBars, TimeSeriesManager.RequestStatus status, ContractDetails details) {
        m_key = key;
        m_bars = Collections.unmodifiableList(new ArrayList<>(bars));
        m_barMillis = barMillis;
        m_requestedBars = requestedBars;
        m_status = status;
        m_details = details;
    }

    public ChartKey getKey() {
        return m_key;
    }

    public List<Bar> bars() {
        return m_bars;
    }

    public long barMillis() {
        return m_barMillis;
    }

    public int requestedBars() {
        return m_requestedBars;
    }

    @Override
    public int getBarCount() {
        return m_bars.size();
    }

    public TimeSeriesManager.RequestStatus getRequestStatus() {
        return m_status;
    }

    @Override
    public ContractDetails getContractDetails() {
        return m_details;
    }

    /**
     * The time of the first bar, or -1 without bars.
     */
    public long firstTime() {
        return m_bars.isEmpty() ? -1 : m_bars.get(0).time;
    }

    /**
     * Finds the lowest low and the highest high for drawing.
     */
    public synchronized void prepare() {
        double min = Double.NaN;
        double max = Double.NaN;
        for (Bar bar : m_bars) {
            min = Double.isNaN(min) ? bar.low : Math.min(min, bar.low);
            max = Double.isNaN(max) ? bar.high : Math.max(max, bar.high);
        }
        m_min = min;
        m_max = max;
    }

    @Override
    public synchronized double getMinValue() {
        if (Double.isNaN(m_min)) {
            prepare();
        }
        return m_min;
    }

    @Override
    public synchronized double getMaxValue() {
        if (Double.isNaN(m_max)) {
            prepare();
        }
        return m_max;
    }

    /**
     * These bars with the bars given put in by their times: a bar of a time already here replaces it.
     */
    public ChartData merge(List<Bar> bars, TimeSeriesManager.RequestStatus status) {
        java.util.TreeMap<Long, Bar> byTime = new java.util.TreeMap<>();
        for (Bar bar : m_bars) {
            byTime.put(bar.time, bar);
        }
        for (Bar bar : bars) {
            byTime.put(bar.time, bar);
        }
        return new ChartData(m_key, new ArrayList<>(byTime.values()), m_barMillis, m_requestedBars, status, m_details);
    }

    public String getDescription() {
        return m_bars.size() + " bars of " + m_barMillis / 60000 + "min for " + (m_key == null ? null : m_key.getLabel());
    }

    @Override
    public String toString() {
        return "ChartData[" + getDescription() + "]";
    }

    /**
     * One bar: its start time (ms) and its open, high, low, close and volume.
     */
    public static class Bar {
        public final long time;
        public final double open;
        public final double high;
        public final double low;
        public final double close;
        public final long volume;

        public Bar(long time, double open, double high, double low, double close, long volume) {
            this.time = time;
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
            this.volume = volume;
        }
    }
}
