package utils;

import atws.shared.persistent.AppSettings;

/**
 * The app's use: when this run started, and how many runs came before.
 */
public class SessionTracker {
    private static SessionTracker s_current;

    private long m_started;
    private int m_runs;

    public static synchronized SessionTracker instance() {
        if (s_current == null) {
            s_current = new SessionTracker();
        }
        return s_current;
    }

    /**
     * The running tracker, or null.
     */
    public static SessionTracker current() {
        return s_current;
    }

    public static synchronized void reset() {
        s_current = null;
    }

    public void start() {
        m_started = System.currentTimeMillis();
    }

    /**
     * Counts this run among the runs kept in the settings.
     */
    public void load() {
        m_runs = AppSettings.instance.getIntOrDefault("RUNS", 0) + 1;
        AppSettings.instance.putInt("RUNS", m_runs);
    }

    public void stop() {
        AppLogger.log("Run " + m_runs + " ends after " + (System.currentTimeMillis() - m_started) + " ms", true);
    }
}
