package alertcore;

import java.io.Serializable;

import condition.AlertCondition;
import condition.ConditionType;

/**
 * The condition being edited, and its place in the alert's list of conditions.
 */
public class ConditionModel implements Serializable {
    private final AlertCondition.Builder m_condition;
    private final int m_index;

    public ConditionModel(AlertCondition.Builder condition, int index) {
        m_condition = condition;
        m_index = index;
    }

    public AlertCondition.Builder condition() {
        return m_condition;
    }

    public int index() {
        return m_index;
    }

    public ConditionType type() {
        return m_condition.build().type();
    }
}
