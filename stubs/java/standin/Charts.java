/*
 * Part of the stand-in trading server (see TradingServer): the charts' time series, built from the
 * server's own prices. Not the broker's server.
 */
package standin;

import static standin.TradingServer.rows;
import static standin.TradingServer.error;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bars of an instrument's chart. Since the server's start each price is kept as it moves;
 * before that, the price's past is a walk derived from the conid that ends at the prior close, the
 * price the server starts with. A chart asks for a period (the bars are sized to fill the count of
 * bars asked for) or for a bar size (as many bars as asked for); a pan asks for the bars before a
 * time. A chart that is not a snapshot or a pan streams its last bars after each move.
 */
public class Charts {
    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /** The bar sizes a chart by period is drawn in. */
    private static final long[] BAR_SIZES = {MINUTE, 2 * MINUTE, 5 * MINUTE, 15 * MINUTE, 30 * MINUTE, HOUR, 2 * HOUR, 4 * HOUR, DAY, 7 * DAY};
    /** The walk's scales and the share of the price each moves it by. */
    private static final long[] SCALES = {MINUTE, HOUR, DAY, 7 * DAY, 30 * DAY, 365 * DAY};
    private static final double[] AMPLITUDES = {0.001, 0.004, 0.012, 0.03, 0.06, 0.15};
    private static final int MAX_BARS = 1000;

    private final Portfolios m_portfolios;
    private final long m_start = System.currentTimeMillis();
    /** Each conid's prices since the start: times and prices. */
    private final Map<String, List<double[]>> m_history = new ConcurrentHashMap<>();

    public Charts(Portfolios portfolios) {
        m_portfolios = portfolios;
    }

    /**
     * Keeps every price as it is now; the server calls this after each move.
     */
    public void record() {
        long now = System.currentTimeMillis();
        for (String conid : m_portfolios.conids()) {
            List<double[]> history = m_history.computeIfAbsent(conid, c -> new ArrayList<>());
            synchronized (history) {
                history.add(new double[]{now, m_portfolios.price(conid)});
            }
        }
    }

    /**
     * Whether the request streams: a chart that is neither a snapshot nor a pan.
     */
    public boolean streams(Map<String, String> request) {
        return !"true".equals(request.get("snapshot")) && request.get("end") == null;
    }

    /**
     * The bars the request asks for, oldest first, with their size ("barMillis") and the prices'
     * decimals; an error for an unknown instrument or bar size.
     */
    public Map<String, String> bars(Map<String, String> request) {
        String conid = request.get("conid") == null ? "" : request.get("conid").split("@")[0];
        if (!m_portfolios.conids().contains(conid)) {
            return error("No chart data for " + conid + ".");
        }
        int count = Math.max(1, Math.min(MAX_BARS, parseInt(request.get("barCount"), 100)));
        long size;
        if (request.get("barSize") != null) {
            size = millis(request.get("barSize"));
        } else {
            long period = millis(request.get("period"));
            size = period <= 0 ? -1 : barSize(period, count);
            count = period <= 0 ? 0 : (int) Math.min(MAX_BARS, (period + size - 1) / size);
        }
        if (size <= 0) {
            return error("No chart of " + (request.get("barSize") != null ? request.get("barSize") : request.get("period")) + ".");
        }
        long now = System.currentTimeMillis();
        long first;
        if (request.get("end") != null) {
            first = Long.parseLong(request.get("end")) - count * size;
        } else {
            first = now / size * size - (count - 1) * size;
        }
        if (request.get("lastBars") != null) {
            int last = parseInt(request.get("lastBars"), count);
            first += Math.max(0, count - last) * size;
            count = Math.min(count, last);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (long time = first; time <= now && rows.size() < count; time += size) {
            rows.add(bar(conid, time, size, now));
        }
        Map<String, String> reply = rows(rows);
        reply.put("barMillis", Long.toString(size));
        reply.put("decimals", "2");
        return reply;
    }

    /**
     * The streamed update of a chart: its last two bars as they are now.
     */
    public Map<String, String> update(Map<String, String> request) {
        Map<String, String> last = new LinkedHashMap<>(request);
        last.put("lastBars", "2");
        return bars(last);
    }

    /**
     * The smallest bar size that fills the period with at most count bars.
     */
    static long barSize(long period, int count) {
        for (long size : BAR_SIZES) {
            if (period / size <= count) {
                return size;
            }
        }
        return BAR_SIZES[BAR_SIZES.length - 1];
    }

    /**
     * "5min", "2h", "1d", "1w", "1m" (30 days) or "1y" (365 days) in milliseconds; -1 for another text.
     */
    static long millis(String text) {
        if (text == null) {
            return -1;
        }
        String[][] units = {{"min", Long.toString(MINUTE)}, {"h", Long.toString(HOUR)}, {"d", Long.toString(DAY)},
                {"w", Long.toString(7 * DAY)}, {"m", Long.toString(30 * DAY)}, {"y", Long.toString(365 * DAY)}};
        for (String[] unit : units) {
            if (text.endsWith(unit[0])) {
                int n = parseInt(text.substring(0, text.length() - unit[0].length()), -1);
                return n <= 0 ? -1 : n * Long.parseLong(unit[1]);
            }
        }
        return -1;
    }

    /**
     * The bar from time on: its open, high, low, close and the volume traded.
     */
    private Map<String, String> bar(String conid, long time, long size, long now) {
        long end = Math.min(time + size, now);
        List<Double> prices = new ArrayList<>();
        for (int i = 0; i <= 8; i++) {
            long t = time + (end - time) * i / 8;
            if (t < m_start) {
                prices.add(pastPrice(conid, t));
            }
        }
        List<double[]> history = m_history.get(conid);
        if (history != null && end >= m_start) {
            synchronized (history) {
                int from = after(history, Math.max(time, m_start));
                prices.add(from == 0 ? m_portfolios.close(conid) : history.get(from - 1)[1]);
                for (int i = from; i < history.size() && history.get(i)[0] < end; i++) {
                    prices.add(history.get(i)[1]);
                }
            }
        } else if (end >= m_start) {
            prices.add(m_portfolios.close(conid));
        }
        if (time + size > now) {
            prices.add(m_portfolios.price(conid));
        }
        double high = prices.get(0);
        double low = prices.get(0);
        for (double price : prices) {
            high = Math.max(high, price);
            low = Math.min(low, price);
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("TIME", Long.toString(time));
        row.put("OPEN", format(prices.get(0)));
        row.put("HIGH", format(high));
        row.put("LOW", format(low));
        row.put("CLOSE", format(prices.get(prices.size() - 1)));
        row.put("VOLUME", Long.toString((long) ((end - time) / MINUTE * (50 + 100 * noise(conid.hashCode() * 31 + 7, time / MINUTE)))));
        return row;
    }

    /**
     * The average daily volume of the last 20 days: each day's volume is the instrument's volume of a
     * day (instruments.csv) by its daily bar's volume against the bars' mean (100 a minute).
     */
    static long averageDailyVolume(String conid, long dayVolume) {
        long today = System.currentTimeMillis() / DAY * DAY;
        double sum = 0;
        for (int d = 1; d <= 20; d++) {
            sum += 0.5 + noise(conid.hashCode() * 31 + 7, (today - d * DAY) / MINUTE);
        }
        return Math.round(dayVolume * sum / 20);
    }

    /**
     * The IV percentile: the share of the past year's days on which the volatility of the 20 daily
     * moves before was lower than today's, in percent, from the price's past walk.
     */
    static String ivPercentile(String conid) {
        long today = System.currentTimeMillis() / DAY * DAY;
        double[] windows = new double[366];
        for (int d = 0; d < 365 + 20; d++) {
            double move = walk(conid, today - d * DAY) - walk(conid, today - (d + 1) * DAY);
            for (int w = Math.max(0, d - 19); w <= Math.min(d, 365); w++) {
                windows[w] += move * move;
            }
        }
        int lower = 0;
        for (int d = 1; d <= 365; d++) {
            lower += windows[d] < windows[0] ? 1 : 0;
        }
        return Math.round(lower * 100.0 / 365) + "%";
    }

    /**
     * The index of the first price kept after the time.
     */
    private static int after(List<double[]> history, long time) {
        int low = 0;
        int high = history.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (history.get(mid)[0] <= time) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    /**
     * The price before the server's start: the close, moved by the walk's value then against its
     * value at the start.
     */
    private double pastPrice(String conid, long time) {
        return Math.max(0.01, m_portfolios.close(conid) * Math.exp(walk(conid, time) - walk(conid, m_start)));
    }

    private static double walk(String conid, long time) {
        double value = 0;
        for (int i = 0; i < SCALES.length; i++) {
            double x = (double) time / SCALES[i];
            long cell = (long) Math.floor(x);
            double f = x - cell;
            f = f * f * (3 - 2 * f);
            int seed = conid.hashCode() * 17 + i;
            double a = 2 * noise(seed, cell) - 1;
            double b = 2 * noise(seed, cell + 1) - 1;
            value += AMPLITUDES[i] * (a + (b - a) * f);
        }
        return value;
    }

    /**
     * A number in [0, 1) fixed by the seed and the cell.
     */
    private static double noise(int seed, long cell) {
        long h = cell * 0x9E3779B97F4A7C15L + seed * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        return (h >>> 11) / (double) (1L << 53);
    }

    private static String format(double price) {
        return String.format(Locale.US, "%.2f", price);
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

}
