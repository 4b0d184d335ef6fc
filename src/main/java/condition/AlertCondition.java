/*
 * An immutable alert condition, built only through its Builder, and the pipe-separated text form
 * the server exchanges for it. decode returns a Builder rather than a condition, so callers can
 * add the symbol and mode, which the text form never carries, before calling build. The type is
 * kept as its code and resolved through ConditionType.byCode each time it is read.
 */
package condition;

import java.io.Serializable;

import control.ConditionOperand;

/**
 * One condition of an alert: its type's code, the operator (>= or <=), the value, and for a price
 * the conid of the instrument, with its symbol where known.
 */
public class AlertCondition implements Serializable {
    private final String m_type;
    private final String m_operator;
    private final String m_value;
    private final String m_conid;
    private final String m_symbol;
    private final String m_mode;

    private AlertCondition(Builder builder) {
        m_type = builder.m_type;
        m_operator = builder.m_operator;
        m_value = builder.m_value;
        m_conid = builder.m_conid;
        m_symbol = builder.m_symbol;
        m_mode = builder.m_mode;
    }

    /**
     * A code that matches no ConditionType gives null here, and toString passes that null on to
     * ConditionOperand.
     */
    public ConditionType type() {
        return ConditionType.byCode(m_type);
    }

    public String operator() {
        return m_operator;
    }

    public String value() {
        return m_value;
    }

    public String conid() {
        return m_conid;
    }

    public String symbol() {
        return m_symbol;
    }

    public String mode() {
        return m_mode;
    }

    /**
     * The condition as the server takes it: type|operator|value|conid.
     */
    public String encode() {
        // A null conid becomes an empty last field. For example, code p, operator >= and value 150
        // encode as "p|>=|150|". Symbol and mode are left out.
        return m_type + "|" + m_operator + "|" + m_value + "|" + (m_conid == null ? "" : m_conid);
    }

    /**
     * A condition from the server's type|operator|value|conid.
     */
    public static Builder decode(String text) {
        // The -1 limit keeps trailing empty fields, so "p|>=|150|" gives four parts with an empty
        // fourth, which decodes back to a null conid. A string with fewer fields leaves the
        // missing ones null.
        String[] parts = text.split("\\|", -1);
        Builder builder = new Builder();
        builder.setType(parts[0]);
        builder.setOperator(parts.length > 1 ? parts[1] : null);
        builder.setValue(parts.length > 2 ? parts[2] : null);
        builder.setConid(parts.length > 3 && !parts[3].isEmpty() ? parts[3] : null);
        return builder;
    }

    @Override
    public String toString() {
        ConditionType type = type();
        return new ConditionOperand(type, m_conid, m_symbol) + " " + m_operator + " " + m_value;
    }

    /**
     * build copies the current field values into a new condition, so later setter calls on the
     * same builder do not change conditions already built.
     */
    public static class Builder implements Serializable {
        private String m_type;
        private String m_operator;
        private String m_value;
        private String m_conid;
        private String m_symbol;
        private String m_mode;

        public Builder setType(String type) {
            m_type = type;
            return this;
        }

        public Builder setOperator(String operator) {
            m_operator = operator;
            return this;
        }

        public Builder setValue(String value) {
            m_value = value;
            return this;
        }

        public Builder setConid(String conid) {
            m_conid = conid;
            return this;
        }

        public Builder setSymbol(String symbol) {
            m_symbol = symbol;
            return this;
        }

        public Builder setMode(String mode) {
            m_mode = mode;
            return this;
        }

        public AlertCondition build() {
            return new AlertCondition(this);
        }
    }
}
