package atws.shared.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import contract.Conid;
import g8.ChartKey;
import g8.ChartType;

/**
 * The view of a chart: the bitmap of its last paint, or its message (loading, an error). The
 * user drags an order's line up or down; the controller's listeners hear.
 */
public class ChartView extends View implements ChartPaintCallback {

    /**
     * Where a chart shows, which tells what it draws.
     */
    public enum Mode {
        impactApp, tradingView, lorreVik, lorreVikNoParabola, postTradeExperience;

        /**
         * Volumes show under the bar chart; the web chart draws its own.
         */
        public boolean wantVolume(ChartType type) {
            return this != tradingView && type == ChartType.BAR;
        }

        /**
         * Studies and annotations show on the web chart only.
         */
        public boolean wantExtras() {
            return this == tradingView;
        }
    }

    private static final float TOUCH_SLOP_DP = 16;

    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChartViewController m_controller;
    private ChartKey m_key;
    private Bitmap m_bitmap;
    private String m_message;
    private ChartBitmapRenderer m_renderer;
    private ChartTraderLine m_dragged;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_textPaint.setColor(Color.DKGRAY);
        m_textPaint.setTextAlign(Paint.Align.CENTER);
        m_textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The view shows the chart of the controller.
     */
    public void setController(ChartViewController controller) {
        m_controller = controller;
        controller.attach(this);
    }

    public Bitmap bitmap() {
        return m_bitmap;
    }

    public String message() {
        return m_message;
    }

    public ChartKey key() {
        return m_key;
    }

    public ChartBitmapRenderer renderer() {
        return m_renderer;
    }

    @Override
    public ChartRenderType getChartType() {
        return ChartRenderType.DEFAULT;
    }

    /**
     * Bars are drawn at the view's size; a message shows over the chart, which a reload of all bars
     * drops (the chart painted last for the key stays).
     */
    @Override
    public void onChartPaint(ChartKey timeSeriesKey, ChartPaintRequest paintRequest) {
        m_key = timeSeriesKey;
        if (paintRequest instanceof ChartPaintRequest.DataRequest) {
            ChartPaintRequest.DataRequest request = (ChartPaintRequest.DataRequest) paintRequest;
            m_renderer = request.renderer();
            m_bitmap = request.bitmap(getChartWidth(), getChartHeight());
            ChartCache.put(timeSeriesKey, m_bitmap);
            m_message = null;
        } else {
            if (paintRequest.isReloadAll()) {
                m_bitmap = ChartCache.get(timeSeriesKey);
                m_renderer = null;
            }
            m_message = paintRequest.getMessage();
        }
        invalidate();
    }

    @Override
    public void onChartMessage(String message, ChartKey timeSeriesKey) {
        m_message = message;
        invalidate();
    }

    @Override
    public boolean acceptsChart(Conid conid) {
        return true;
    }

    @Override
    public int getChartWidth() {
        return getWidth();
    }

    @Override
    public int getChartHeight() {
        return getHeight();
    }

    /**
     * The next paint draws the line at its new price.
     */
    @Override
    public void onTraderLineEvent(ChartTraderLine line, MotionEvent motionEvent) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (m_bitmap != null) {
            canvas.drawBitmap(m_bitmap, 0, 0, null);
        }
        if (m_message != null) {
            canvas.drawText(m_message, getWidth() / 2f, getHeight() / 2f, m_textPaint);
        }
    }

    /**
     * A touch near an order's line picks it up; moving drags it to the price under the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ChartBitmapRenderer renderer = m_renderer;
        if (renderer == null || m_controller == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float slop = TOUCH_SLOP_DP * getResources().getDisplayMetrics().density;
                m_dragged = null;
                for (ChartTraderLine line : renderer.drawnLines()) {
                    float distance = Math.abs(renderer.lineY(line) - event.getY());
                    if (distance <= slop) {
                        m_dragged = line;
                        slop = distance;
                    }
                }
                return m_dragged != null || super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (m_dragged != null) {
                    ChartTraderLine line = m_dragged;
                    line.setPrice(renderer.yToPrice(event.getY()));
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        m_dragged = null;
                    }
                    m_controller.onLineDragged(line, event);
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                m_dragged = null;
                return super.onTouchEvent(event);
        }
    }

    /**
     * A drag under way ends.
     */
    public void endDrag() {
        m_dragged = null;
    }
}
