/*
 * Wraps one row from the server, keyed by upper-case column names, and parses each field only when
 * it is read.
 */
package alertcore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import condition.AlertCondition;

/**
 * An alert as the server sends it: its id, name, message, whether it is active, repeats and has
 * fired, and its conditions.
 */
public class AlertUpdate {
    private final Map<String, String> m_row;

    public AlertUpdate(Map<String, String> row) {
        m_row = row;
    }

    /**
     * Throws NumberFormatException when the ID column is missing or not an integer.
     */
    public int id() {
        return Integer.parseInt(m_row.get("ID"));
    }

    public String name() {
        return m_row.get("NAME");
    }

    public String message() {
        return m_row.get("MESSAGE");
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so a missing column
     * reads as false.
     */
    public boolean active() {
        return Boolean.parseBoolean(m_row.get("ACTIVE"));
    }

    public boolean repeat() {
        return Boolean.parseBoolean(m_row.get("REPEAT"));
    }

    public boolean triggered() {
        return Boolean.parseBoolean(m_row.get("TRIGGERED"));
    }

    public List<AlertCondition.Builder> conditions() {
        List<AlertCondition.Builder> conditions = new ArrayList<>();
        // Conditions are split on ';': "a;b" gives two builders, and a null or empty column gives
        // an empty list.
        String text = m_row.get("CONDITIONS");
        if (text != null && !text.isEmpty()) {
            for (String condition : text.split(";")) {
                conditions.add(AlertCondition.decode(condition));
            }
        }
        return conditions;
    }
}
