package control;

import condition.ConditionType;

/**
 * What a condition compares with its value: the clock, or the price of an instrument.
 */
public class ConditionOperand {
    private final ConditionType m_type;
    private final String m_conid;

    public ConditionOperand(ConditionType type, String conid) {
        m_type = type;
        m_conid = conid;
    }

    public ConditionType type() {
        return m_type;
    }

    public String conid() {
        return m_conid;
    }

    @Override
    public String toString() {
        return m_type == ConditionType.TIME ? "Time" : "Price of " + m_conid;
    }
}
