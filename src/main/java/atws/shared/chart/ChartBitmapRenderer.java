/*
 * Turns a chart's bars into a bitmap and maps prices to pixel rows and back. Each render sets the
 * price range and layout that priceToY, yToPrice and lineY read, and records the controller lines
 * it drew, so the view hit-tests touches against the last render's geometry.
 */
package atws.shared.chart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import control.Record;
import g8.ChartKey;
import g8.ChartType;
import history.ChartData;

/**
 * Draws a chart's bars into a bitmap: a line of the closes (PRIMARY), their area (SECONDARY) or a
 * bar per period (BAR), the volumes below when asked for, and the controller's lines (the working
 * orders) at their prices.
 */
public class ChartBitmapRenderer {
    private static final int MIN_BARS = 20;
    private static final int MAX_BARS = 500;
    private static final int UP = Color.rgb(0, 150, 80);
    private static final int DOWN = Color.rgb(210, 40, 40);
    private static final int LINE = Color.rgb(30, 110, 220);
    private static final int ORDER = Color.rgb(240, 140, 0);

    private final ChartData m_data;
    private final boolean m_hasVolumes;
    private final ChartType m_type;
    private final boolean m_showGrid;
    private final ChartViewController m_controller;
    private final Record m_record;
    /**
     * Set by each render and read by the coordinate methods; they are zero before the first
     * render.
     */
    private double m_min;
    private double m_max;
    private float m_top;
    private float m_priceHeight;
    private final List<ChartTraderLine> m_drawnLines = new ArrayList<>();

    public ChartBitmapRenderer(ChartData data, boolean hasVolumes, ChartType type, boolean showGrid, ChartViewController controller, Record record) {
        m_data = data;
        m_hasVolumes = hasVolumes;
        m_type = type;
        m_showGrid = showGrid;
        m_controller = controller;
        m_record = record;
    }

    /**
     * How many bars of the key fit across the screen: a point each 2 pixels for a line, a bar each
     * quarter icon for a bar chart.
     */
    public static int render(Activity activity, int iconSize, ChartKey key) {
        // Without an activity the width is 0, so the count falls to MIN_BARS. Example: 1080 pixels
        // wide, line chart, step 2 gives 540, capped to 500; bar chart with a 48-pixel icon, step
        // 12 gives 90.
        int width = activity == null ? 0 : activity.getResources().getDisplayMetrics().widthPixels;
        int step = key != null && key.getType() == ChartType.BAR ? Math.max(3, iconSize / 4) : 2;
        return Math.max(MIN_BARS, Math.min(MAX_BARS, width / step));
    }

    public ChartData data() {
        return m_data;
    }

    public ChartType type() {
        return m_type;
    }

    /**
     * The lines drawn by the last render.
     */
    public List<ChartTraderLine> drawnLines() {
        return m_drawnLines;
    }

    public float priceToY(double price) {
        double range = m_max - m_min;
        // A flat range puts every price at the middle of the price area. Example: min 10, max 20,
        // top 5, height 90: price 15 maps to 5 + 0.5 × 90 = 50.
        return m_top + (float) (range <= 0 ? m_priceHeight / 2 : (m_max - price) / range * m_priceHeight);
    }

    /**
     * Where the line is drawn: a line beyond the bars' prices at the chart's edge.
     */
    public float lineY(ChartTraderLine line) {
        // Clamping puts an order far from the bars' prices on the chart's top or bottom edge
        // instead of off the bitmap.
        return priceToY(Math.max(m_min, Math.min(m_max, line.getPrice())));
    }

    public double yToPrice(float y) {
        // Inverse of priceToY; with no price area it answers the maximum. Example with the numbers
        // above: y 50 gives 20 - 0.5 × 10 = 15.
        return m_priceHeight <= 0 ? m_max : m_max - (y - m_top) / m_priceHeight * (m_max - m_min);
    }

    public synchronized Bitmap render(int width, int height, boolean showLines) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        List<ChartData.Bar> bars = m_data.bars();
        // Cleared first so the view only picks up lines drawn on this bitmap.
        m_drawnLines.clear();
        // Layout example: height 200 with volumes gives a 40-pixel volume strip, a 10-pixel top
        // margin and a 200 - 40 - 20 = 140 price area, leaving a 10-pixel gap above the volumes.
        float volumeHeight = m_hasVolumes ? height * 0.2f : 0;
        m_top = height * 0.05f;
        m_priceHeight = height - volumeHeight - 2 * m_top;
        // Set before the empty check so the coordinate methods still work on a chart with no bars.
        m_min = m_data.getMinValue();
        m_max = m_data.getMaxValue();
        if (bars.isEmpty()) {
            return bitmap;
        }
        // Each bar gets an equal column, and points sit at each column's centre.
        float step = (float) width / bars.size();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(Math.max(1, step / 3));
        if (m_showGrid) {
            paint.setColor(Color.LTGRAY);
            // Three grid lines: at a quarter, a half and three quarters of the price area.
            for (int i = 1; i < 4; i++) {
                canvas.drawLine(0, m_top + m_priceHeight * i / 4, width, m_top + m_priceHeight * i / 4, paint);
            }
        }
        if (m_type == ChartType.BAR) {
            for (int i = 0; i < bars.size(); i++) {
                ChartData.Bar bar = bars.get(i);
                float x = step * i + step / 2;
                // A bar whose close is at or above its open gets UP, otherwise DOWN; the left tick
                // marks the open, the right tick the close.
                paint.setColor(bar.close >= bar.open ? UP : DOWN);
                canvas.drawLine(x, priceToY(bar.high), x, priceToY(bar.low), paint);
                canvas.drawLine(x - step / 2, priceToY(bar.open), x, priceToY(bar.open), paint);
                canvas.drawLine(x, priceToY(bar.close), x + step / 2, priceToY(bar.close), paint);
            }
        } else {
            Path path = new Path();
            for (int i = 0; i < bars.size(); i++) {
                float x = step * i + step / 2;
                float y = priceToY(bars.get(i).close);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(LINE);
            paint.setStrokeWidth(2);
            // The area runs from the closes down to the bottom of the price area and is filled
            // translucent before the line is stroked over it.
            if (m_type == ChartType.SECONDARY) {
                Path area = new Path(path);
                area.lineTo(width - step / 2, m_top + m_priceHeight);
                area.lineTo(step / 2, m_top + m_priceHeight);
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(60);
                canvas.drawPath(area, paint);
                paint.setAlpha(255);
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        if (m_hasVolumes) {
            // Starting at 1 keeps the division below defined when every volume is zero.
            long maxVolume = 1;
            for (ChartData.Bar bar : bars) {
                maxVolume = Math.max(maxVolume, bar.volume);
            }
            paint.setColor(Color.GRAY);
            for (int i = 0; i < bars.size(); i++) {
                // Heights scale to the largest volume, which fills the whole strip; each bar is
                // half a column wide and centred.
                float barHeight = volumeHeight * bars.get(i).volume / maxVolume;
                canvas.drawRect(step * i + step / 4, height - barHeight, step * i + step * 3 / 4, height, paint);
            }
        }
        if (showLines && m_controller != null) {
            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(ORDER);
            linePaint.setStrokeWidth(2);
            linePaint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
            linePaint.setTextSize(height / 16f);
            for (ChartTraderLine line : m_controller.getLines()) {
                float y = lineY(line);
                canvas.drawLine(0, y, width, y, linePaint);
                canvas.drawText(line.getLabel(), 4, y - 4, linePaint);
                m_drawnLines.add(line);
            }
        }
        return bitmap;
    }

    @Override
    public String toString() {
        // Shows the data, the chart type and the record's conidExch, or null without a record.
        return "ChartBitmapRenderer[" + m_data + " " + m_type + " " + (m_record == null ? null : m_record.conidExch()) + "]";
    }
}
