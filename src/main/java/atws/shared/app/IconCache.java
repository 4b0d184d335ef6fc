package atws.shared.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The icons loaded in this run of the app, by file name. It keeps them in memory only, so it has
 * nothing to read first.
 */
public class IconCache {
    private static final IconCache INSTANCE = new IconCache();

    private final Map<String, Bitmap> m_icons = new ConcurrentHashMap<>();

    public static IconCache getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the task once the cache is loaded: at once.
     */
    public void runWhenLoaded(Runnable task) {
        task.run();
    }

    /**
     * Keeps the image of the file; a file that is no image is not kept.
     */
    public void put(String fileName, byte[] data) {
        Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (icon != null) {
            m_icons.put(fileName, icon);
        }
    }

    public Bitmap get(String fileName) {
        return m_icons.get(fileName);
    }
}
