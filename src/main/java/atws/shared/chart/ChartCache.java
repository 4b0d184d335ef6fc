package atws.shared.chart;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import g8.ChartKey;

/**
 * The charts painted last, by chart key: a view shows its key's while new bars load.
 */
public class ChartCache {
    private static final Map<ChartKey, Bitmap> s_bitmaps = new ConcurrentHashMap<>();

    public static void put(ChartKey key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            s_bitmaps.put(key, bitmap);
        }
    }

    public static Bitmap get(ChartKey key) {
        return key == null ? null : s_bitmaps.get(key);
    }

    /**
     * Drops them all, as after a change of the studies.
     */
    public static void clear() {
        s_bitmaps.clear();
    }
}
