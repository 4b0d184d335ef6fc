/*
 * Draws a filled triangle as wide as its bounds, with its base on one edge and its tip at the
 * middle of the opposite edge. setDirection picks which edge holds the tip. setColor, setAlpha and
 * setColorFilter all change the one Paint that draw uses.
 */
package atws.shared.ui.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled triangle over the bounds, its tip to one side: an arrow of a price's direction.
 */
public class TriangleDrawable extends Drawable {
    public enum Direction {
        NORTH, SOUTH
    }

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Direction m_direction = Direction.NORTH;

    public void setColor(int color) {
        m_paint.setColor(color);
    }

    public void setDirection(Direction direction) {
        m_direction = direction;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Path path = new Path();
        // NORTH puts the base on the bottom edge and the tip at the top centre. For bounds (0, 0,
        // 20, 10) the points are (0, 10), (20, 10) and (10, 0); SOUTH mirrors them, giving (0, 0),
        // (20, 0) and (10, 10).
        if (m_direction == Direction.NORTH) {
            path.moveTo(bounds.left, bounds.bottom);
            path.lineTo(bounds.right, bounds.bottom);
            path.lineTo(bounds.exactCenterX(), bounds.top);
        } else {
            path.moveTo(bounds.left, bounds.top);
            path.lineTo(bounds.right, bounds.top);
            path.lineTo(bounds.exactCenterX(), bounds.bottom);
        }
        path.close();
        canvas.drawPath(path, m_paint);
    }

    @Override
    public void setAlpha(int alpha) {
        m_paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        m_paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the pixels outside the triangle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
