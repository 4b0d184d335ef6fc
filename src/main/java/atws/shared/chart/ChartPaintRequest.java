package atws.shared.chart;

import android.graphics.Bitmap;

/**
 * What a chart's view paints: a message, or (DataRequest) the chart's bars.
 */
public class ChartPaintRequest {
    private final String m_message;
    private final boolean m_reloadAll;
    private boolean m_snapshot;

    public ChartPaintRequest(String message) {
        this(message, false);
    }

    /**
     * @param reloadAll the chart's bars are all loaded anew: the view drops those it shows.
     */
    public ChartPaintRequest(String message, boolean reloadAll) {
        m_message = message;
        m_reloadAll = reloadAll;
    }

    public String getMessage() {
        return m_message;
    }

    public boolean isReloadAll() {
        return m_reloadAll;
    }

    public boolean isSnapshot() {
        return m_snapshot;
    }

    public void setSnapshot(boolean snapshot) {
        m_snapshot = snapshot;
    }

    /**
     * The bars to paint, drawn by the renderer into a bitmap of the view's size.
     */
    public static class DataRequest extends ChartPaintRequest {
        private final ChartBitmapRenderer m_renderer;
        private final boolean m_hasVolumes;
        private final boolean m_fullScreen;
        private final boolean m_showLines;
        private final ChartView.Mode m_mode;
        private Bitmap m_bitmap;

        public DataRequest(ChartBitmapRenderer renderer, boolean hasVolumes, boolean fullScreen, boolean showLines, ChartView.Mode mode) {
            super(null);
            m_renderer = renderer;
            m_hasVolumes = hasVolumes;
            m_fullScreen = fullScreen;
            m_showLines = showLines;
            m_mode = mode;
        }

        public ChartBitmapRenderer renderer() {
            return m_renderer;
        }

        public boolean hasVolumes() {
            return m_hasVolumes;
        }

        public ChartView.Mode mode() {
            return m_mode;
        }

        /**
         * The chart drawn at the size, once for each size.
         */
        public synchronized Bitmap bitmap(int width, int height) {
            if (m_bitmap == null || m_bitmap.getWidth() != width || m_bitmap.getHeight() != height) {
                m_bitmap = m_renderer.render(width, height, m_showLines);
            }
            return m_bitmap;
        }
    }
}
