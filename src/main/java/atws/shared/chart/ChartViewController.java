package atws.shared.chart;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import account.Account;
import control.LineKind;
import control.PriceRule;
import control.Record;
import orders.OrderData;
import utils.AppLogger;
import utils.OrdersSnapshot;

/**
 * The state of a chart's view: its mode, its record, and the lines over it, the working orders,
 * shown while the chart is enabled. Its listeners hear of a line the user drags.
 */
public class ChartViewController {
    private final ChartView.Mode m_mode;
    private final CopyOnWriteArrayList<Listener> m_listeners = new CopyOnWriteArrayList<>();
    private volatile List<ChartTraderLine> m_lines = Collections.emptyList();
    private volatile boolean m_enabled;
    private volatile Record m_record;
    private volatile ChartView m_view;

    /**
     * Hears of a line the user drags.
     */
    public interface Listener {
        void onLineDragged(ChartTraderLine line, MotionEvent event);
    }

    public ChartViewController(ChartView.Mode mode) {
        m_mode = mode;
    }

    public static boolean isDebugLogging() {
        return AppLogger.isDebugEnabled();
    }

    public ChartView.Mode getMode() {
        return m_mode;
    }

    public void setRecord(Record record) {
        m_record = record;
    }

    public Record getRecord() {
        return m_record;
    }

    public void addListener(Listener listener) {
        m_listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        m_listeners.remove(listener);
    }

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    /**
     * The lines shown: none while the chart is disabled.
     */
    public List<ChartTraderLine> getLines() {
        return m_enabled ? m_lines : Collections.<ChartTraderLine>emptyList();
    }

    /**
     * A line each for the working orders with a price, labelled with side, size and price.
     */
    public void syncOrders(OrdersSnapshot orders, PriceRule priceRule, double min, double max) {
        List<ChartTraderLine> lines = new ArrayList<>();
        for (OrderData order : orders.orders()) {
            String price = order.field("PRICE");
            if (price == null || price.isEmpty()) {
                continue;
            }
            double value = Double.parseDouble(price);
            String label = order.field("SIDE_NAME") + " " + order.getTotalSize() + " @ " + priceRule.format(value)
                    + (value < min || value > max ? (value < min ? " \u2193" : " \u2191") : "");
            lines.add(new ChartTraderLine(LineKind.ORDER, order, value, label));
        }
        m_lines = lines;
    }

    /**
     * The account's price alerts for the record would show as lines; the build has no alerts
     * service, so none are asked for.
     */
    public void requestAlerts(Account account) {
        AppLogger.debug("No alerts service for " + account + "'s chart of " + (m_record == null ? null : m_record.conidExch()));
    }

    /**
     * The view attached shows the chart again.
     */
    public void refresh() {
        ChartView view = m_view;
        if (view != null) {
            view.postInvalidate();
        }
    }

    /**
     * New bars came for a new key: a drag under way ends.
     */
    public void resetView() {
        ChartView view = m_view;
        if (view != null) {
            view.endDrag();
        }
    }

    /**
     * The chart is gone: its record, its lines and its view are let go.
     */
    public void release() {
        m_record = null;
        m_lines = Collections.emptyList();
        m_view = null;
    }

    public void attach(ChartView view) {
        m_view = view;
    }

    /**
     * A line was dragged to a new price: the listeners hear.
     */
    public void onLineDragged(ChartTraderLine line, MotionEvent event) {
        for (Listener listener : m_listeners) {
            listener.onLineDragged(line, event);
        }
    }
}
