package alerts;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An alert as the editor opens it: its name, message, conditions, whether it is active, its id
 * (null for a new alert) and whether it repeats.
 */
public class AlertData implements Serializable {
    private final String m_name;
    private final String m_message;
    private final ArrayList<AConditionWrapper> m_conditions;
    private final boolean m_active;
    private final Long m_alertId;
    private final boolean m_repeat;

    public AlertData(String name, String message, ArrayList<AConditionWrapper> conditions, boolean active, Long alertId, boolean repeat) {
        m_name = name;
        m_message = message;
        m_conditions = conditions == null ? new ArrayList<>() : conditions;
        m_active = active;
        m_alertId = alertId;
        m_repeat = repeat;
    }

    public String name() {
        return m_name;
    }

    public String message() {
        return m_message;
    }

    public ArrayList<AConditionWrapper> conditions() {
        return m_conditions;
    }

    public boolean active() {
        return m_active;
    }

    public Long alertId() {
        return m_alertId;
    }

    public boolean repeat() {
        return m_repeat;
    }
}
