package atws.shared.chart;

import android.view.MotionEvent;

import contract.Conid;
import g8.ChartKey;

/**
 * Where a chart is painted: its size, and the paints and messages for a chart key.
 */
public interface ChartPaintCallback {
    ChartRenderType getChartType();

    void onChartPaint(ChartKey timeSeriesKey, ChartPaintRequest paintRequest);

    void onChartMessage(String message, ChartKey timeSeriesKey);

    boolean acceptsChart(Conid conid);

    int getChartWidth();

    int getChartHeight();

    void onTraderLineEvent(ChartTraderLine line, MotionEvent motionEvent);
}
