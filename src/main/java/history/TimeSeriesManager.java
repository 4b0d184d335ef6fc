package history;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import control.AppContext;
import control.PriceRule;
import g8.ChartKey;
import g8.ChartSeries;
import message.ResponseMessage;

/**
 * The charts' time series from the server, by chart key. A listener subscribes one key at a time:
 * the bars come, and unless the key is a snapshot the server streams the last bars after each
 * move. A pan asks for the bars before the first loaded and adds them to the key's bars. The bars
 * are told under the key without its pan.
 */
public class TimeSeriesManager {
    /**
     * SNAPSHOT: bars asked for once; LIVE: bars that the server keeps up to date.
     */
    public enum RequestStatus {
        SNAPSHOT, LIVE
    }

    private final Map<ChartKey, ChartData> m_cache = new ConcurrentHashMap<>();
    private final List<Subscription> m_subscriptions = new CopyOnWriteArrayList<>();

    /**
     * Forgets the loaded bars.
     */
    public void reset() {
        m_cache.clear();
    }

    /**
     * Whether bars of the key are loaded, as many as asked for.
     */
    public boolean hasChart(ChartKey key, int barCount, SourceWidget widget) {
        ChartData data = m_cache.get(base(key));
        return data != null && data.requestedBars() >= barCount;
    }

    public void subscribeChart(ChartKey key, int barCount, SourceWidget widget, TimeSeriesListener listener) {
        ChartKey base = base(key);
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "chart");
        request.put("conid", key.getConid().conidEx());
        if (key.getBarSize() != null) {
            request.put("barSize", key.getBarSize());
        } else {
            request.put("period", key.getPeriod());
        }
        request.put("barCount", Integer.toString(barCount));
        if (key.getPan().isPan()) {
            ChartData data = m_cache.get(base);
            request.put("end", Long.toString(data == null || data.firstTime() < 0 ? System.currentTimeMillis() : data.firstTime()));
            AppContext.instance().sendRequest(request, response -> onBars(null, base, barCount, listener, response, true));
            return;
        }
        unsubscribeChart(listener);
        if (key.isSnapshot()) {
            request.put("snapshot", "true");
        }
        Subscription subscription = new Subscription(listener);
        m_subscriptions.add(subscription);
        subscription.m_id = AppContext.instance().sendRequest(request, response -> onBars(subscription, base, barCount, listener, response, false));
    }

    /**
     * Stops the listener's stream.
     */
    public void unsubscribeChart(TimeSeriesListener listener) {
        for (Subscription subscription : m_subscriptions) {
            if (subscription.m_listener == listener) {
                m_subscriptions.remove(subscription);
                subscription.m_canceled = true;
                if (subscription.m_id != null) {
                    AppContext.instance().cancelRequest(subscription.m_id);
                }
            }
        }
    }

    /**
     * The first answer of a subscription replaces the key's bars; its updates and a pan's bars join them.
     */
    private void onBars(Subscription subscription, ChartKey key, int barCount, TimeSeriesListener listener, ResponseMessage response, boolean pan) {
        if (subscription != null && subscription.m_canceled) {
            return;
        }
        ChartData current = m_cache.get(key);
        String error = response.data().get("text");
        if (error != null) {
            listener.onChartError(key, current == null ? null : key, error);
            return;
        }
        List<ChartData.Bar> bars = new ArrayList<>();
        for (Map<String, String> row : response.rows()) {
            bars.add(new ChartData.Bar(Long.parseLong(row.get("TIME")), Double.parseDouble(row.get("OPEN")), Double.parseDouble(row.get("HIGH")),
                    Double.parseDouble(row.get("LOW")), Double.parseDouble(row.get("CLOSE")), Long.parseLong(row.get("VOLUME"))));
        }
        RequestStatus status = key.isSnapshot() ? RequestStatus.SNAPSHOT : RequestStatus.LIVE;
        ChartData data;
        if (current != null && (pan || subscription.m_answered)) {
            data = current.merge(bars, status);
        } else {
            String decimals = response.data().get("decimals");
            data = new ChartData(key, bars, Long.parseLong(response.data().get("barMillis")), barCount, status,
                    new ChartSeries.ContractDetails(new PriceRule(decimals == null ? 2 : Integer.parseInt(decimals))));
        }
        if (subscription != null) {
            subscription.m_answered = true;
        }
        m_cache.put(key, data);
        listener.onChartData(key, data);
    }

    private static ChartKey base(ChartKey key) {
        return key.getPan().isPan() ? key.withPan(key.getPeriod(), key.getBarSize(), TimeSeriesPan.NONE) : key;
    }

    /**
     * A listener's stream.
     */
    private static class Subscription {
        final TimeSeriesListener m_listener;
        volatile String m_id;
        volatile boolean m_canceled;
        volatile boolean m_answered;

        Subscription(TimeSeriesListener listener) {
            m_listener = listener;
        }
    }
}
