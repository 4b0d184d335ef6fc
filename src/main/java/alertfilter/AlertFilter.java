package alertfilter;

import java.io.Serializable;

/**
 * The options of an alert: whether it is active, and whether it fires again each time its
 * conditions are met anew.
 */
public class AlertFilter implements Serializable {
    public static final int ACTIVE = 0;
    public static final int REPEAT = 1;

    private final boolean[] m_options;

    public AlertFilter(boolean active, boolean repeat) {
        m_options = new boolean[]{active, repeat};
    }

    public boolean get(int option) {
        return m_options[option];
    }

    /**
     * A copy with the option set.
     */
    public AlertFilter with(int option, boolean value) {
        AlertFilter filter = new AlertFilter(m_options[ACTIVE], m_options[REPEAT]);
        filter.m_options[option] = value;
        return filter;
    }
}
