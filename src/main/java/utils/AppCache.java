/*
 * Holds one process-wide cache folder, the "atws" subfolder of the app's cache directory;
 * instance() returns null until create has run, init makes the folder and clear empties it.
 */
package utils;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folder. It exists once the app created it.
 */
public class AppCache {
    private static AppCache s_instance;

    private final File m_dir;

    private AppCache(File dir) {
        m_dir = dir;
    }

    public static AppCache instance() {
        return s_instance;
    }

    public static void create(Context context) {
        s_instance = new AppCache(new File(context.getCacheDir(), "atws"));
    }

    public File dir() {
        return m_dir;
    }

    public void init() {
        // A failed mkdirs is only logged, so callers get no signal that the folder is missing.
        if (!m_dir.exists() && !m_dir.mkdirs()) {
            AppLogger.warn("Cache folder not made: " + m_dir);
        }
    }

    /**
     * Deletes the cached files.
     */
    public void clear() {
        // listFiles gives null when the folder is missing; only direct entries are deleted, and a
        // subfolder that is not empty fails and is logged.
        File[] files = m_dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    AppLogger.warn("Cache file not deleted: " + file);
                }
            }
        }
    }
}
