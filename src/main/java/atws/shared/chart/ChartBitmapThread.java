/*
 * Renders a data request's bitmap at the callback's current size on its own thread, then hands the
 * request to the callback under the data's key unless cancel came first.
 */
package atws.shared.chart;

import contract.Conid;
import history.ChartData;

/**
 * Draws a chart's bitmap off the main thread, then hands the paint to the callback unless it was
 * canceled meanwhile.
 */
public class ChartBitmapThread extends Thread {
    private final ChartPaintCallback m_callback;
    private final ChartData m_data;
    private final ChartPaintRequest m_request;
    /**
     * Volatile so a cancel from another thread is seen by run.
     */
    private volatile boolean m_canceled;

    public ChartBitmapThread(ChartPaintCallback callback, ChartData data, Conid conid, ChartPaintRequest request, int iconSize) {
        super("ChartBitmapThread " + (conid == null ? null : conid.conidEx()));
        m_callback = callback;
        m_data = data;
        m_request = request;
    }

    public void cancel() {
        m_canceled = true;
    }

    @Override
    public void run() {
        // Message requests need no drawing; the request keeps the bitmap, so a later call at the
        // same size reuses it.
        if (m_request instanceof ChartPaintRequest.DataRequest) {
            ((ChartPaintRequest.DataRequest) m_request).bitmap(m_callback.getChartWidth(), m_callback.getChartHeight());
        }
        if (!m_canceled) {
            m_callback.onChartPaint(m_data.getKey(), m_request);
        }
    }
}
