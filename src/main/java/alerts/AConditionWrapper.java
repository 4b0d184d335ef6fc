package alerts;

import java.io.Serializable;

import condition.AlertCondition;

/**
 * A condition of an alert being edited, kept as its builder so the editor can change it.
 */
public class AConditionWrapper implements Serializable {
    private final AlertCondition.Builder m_builder;

    public AConditionWrapper(AlertCondition.Builder builder) {
        m_builder = builder;
    }

    public AlertCondition.Builder builder() {
        return m_builder;
    }

    public AlertCondition condition() {
        return m_builder.build();
    }
}
