package atws.impact.contractdetails3.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A band between a low and a high with the part between two values filled; Double.MAX_VALUE is
 * no value. The markers and the labels are kept for the band's description.
 */
public class HighLowTodayBand extends View {
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double m_low = Double.MAX_VALUE;
    private double m_high = Double.MAX_VALUE;
    private double m_from = Double.MAX_VALUE;
    private double m_to = Double.MAX_VALUE;

    public HighLowTodayBand(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_paint.setColor(Color.GRAY);
    }

    /**
     * @param volume the band is a volume's: its start is 0
     * @param title what the band shows
     */
    public void update(double low, double high, double from, double to, double marker1, String label1, double marker2, String label2, boolean volume, String title) {
        m_low = low;
        m_high = high;
        m_from = from;
        m_to = to;
        StringBuilder description = new StringBuilder(title == null ? "" : title);
        for (String label : new String[] {label1, label2}) {
            if (label != null) {
                description.append(", ").append(label);
            }
        }
        setContentDescription(description);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_low == Double.MAX_VALUE || m_high == Double.MAX_VALUE || m_from == Double.MAX_VALUE || m_to == Double.MAX_VALUE || m_high <= m_low) {
            return;
        }
        float width = getWidth();
        float start = (float) ((Math.min(m_from, m_to) - m_low) / (m_high - m_low)) * width;
        float end = (float) ((Math.max(m_from, m_to) - m_low) / (m_high - m_low)) * width;
        canvas.drawRect(Math.max(0, start), 0, Math.min(width, end), getHeight(), m_paint);
    }
}
