package control;

import condition.ConditionType;

/**
 * What a condition compares with its value: the clock, or the price of an instrument, named by its
 * symbol where known.
 */
public class ConditionOperand {
    private final ConditionType m_type;
    private final String m_conid;
    private final String m_symbol;

    public ConditionOperand(ConditionType type, String conid, String symbol) {
        m_type = type;
        m_conid = conid;
        m_symbol = symbol;
    }

    public ConditionType type() {
        return m_type;
    }

    public String conid() {
        return m_conid;
    }

    public String symbol() {
        return m_symbol;
    }

    @Override
    public String toString() {
        return m_type == ConditionType.TIME ? "Time" : "Price of " + (m_symbol != null ? m_symbol : m_conid);
    }
}
