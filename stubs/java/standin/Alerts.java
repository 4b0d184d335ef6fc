/*
 * Part of the stand-in trading server (see TradingServer): the users' alerts, first those of its
 * data file (stubs/server/alerts.csv), each with its conditions on a price or the time. Not the
 * broker's server.
 */
package standin;

import static standin.TradingServer.error;
import static standin.TradingServer.field;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * An alert fires when all its conditions are met: an active alert that fires stops, unless it
 * repeats; one that repeats fires again each time its conditions become met anew.
 */
public class Alerts {
    private final Portfolios m_portfolios;
    private final Map<Integer, Alert> m_alerts = new LinkedHashMap<>();
    private int m_nextId = 1;

    public Alerts(Path file, Portfolios portfolios) throws IOException {
        m_portfolios = portfolios;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] row = line.split(",", -1);
            if (!line.startsWith("#") && row.length == 5) {
                Alert alert = new Alert(m_nextId++, row[0]);
                alert.set(row[1], row[2], true, Boolean.parseBoolean(row[3]), row[4]);
                m_alerts.put(alert.m_id, alert);
            }
        }
    }

    /**
     * The user's alerts, a row each: its id, name, whether it is active and has fired, and its
     * conditions.
     */
    public synchronized List<Map<String, String>> list(String user) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Alert alert : m_alerts.values()) {
            if (alert.m_user.equals(user)) {
                rows.add(alert.fields());
            }
        }
        return rows;
    }

    /**
     * One alert of the user, its conditions as rows, a price's with its instrument's symbol; an
     * error for another's or an unknown id.
     */
    public synchronized Map<String, String> alert(String user, String id) {
        Alert alert = find(user, id);
        if (alert == null) {
            return error("No such alert.");
        }
        Map<String, String> reply = alert.fields();
        reply.put("rowCount", Integer.toString(alert.m_conditions.size()));
        for (int i = 0; i < alert.m_conditions.size(); i++) {
            String[] condition = alert.m_conditions.get(i);
            reply.put("row." + i + ".TYPE", condition[0]);
            reply.put("row." + i + ".OPERATOR", condition[1]);
            reply.put("row." + i + ".VALUE", condition[2]);
            reply.put("row." + i + ".CONID", condition.length > 3 ? condition[3] : "");
            if ("p".equals(condition[0])) {
                reply.put("row." + i + ".SYMBOL", m_portfolios.symbol(condition[3]));
            }
        }
        return reply;
    }

    /**
     * Stores a new alert (no id) or changes one of the user's: its name, message, whether it is
     * active and repeats, and its conditions (type|operator|value|conid joined by ;). An alert
     * without a condition, or with one the server can't check, is refused.
     */
    public synchronized Map<String, String> save(String user, Map<String, String> request) {
        String conditions = request.getOrDefault("conditions", "");
        if (conditions.isEmpty()) {
            return error("An alert needs at least one condition.");
        }
        for (String condition : conditions.split(";")) {
            String invalid = invalid(condition.split("\\|", -1));
            if (invalid != null) {
                return error(invalid);
            }
        }
        String id = request.get("alertId");
        Alert alert;
        if (id == null || id.isEmpty()) {
            alert = new Alert(m_nextId++, user);
            m_alerts.put(alert.m_id, alert);
        } else {
            alert = find(user, id);
            if (alert == null) {
                return error("No such alert.");
            }
        }
        alert.set(request.getOrDefault("name", ""), request.getOrDefault("message", ""), !"false".equals(request.get("active")),
                "true".equals(request.get("repeat")), conditions);
        Map<String, String> reply = field("alertId", Integer.toString(alert.m_id));
        reply.put("saved", "true");
        return reply;
    }

    /**
     * Checks the active alerts at the current prices and the time; the alerts that fired, each as
     * its user, name and message.
     */
    public synchronized List<String[]> check(long now) {
        List<String[]> fired = new ArrayList<>();
        for (Alert alert : m_alerts.values()) {
            boolean met = true;
            for (String[] condition : alert.m_conditions) {
                met &= met(condition, now);
            }
            if (alert.m_active && met && !alert.m_met) {
                alert.m_triggered = true;
                alert.m_active = alert.m_repeat;
                fired.add(new String[]{alert.m_user, alert.m_name, alert.m_message});
            }
            alert.m_met = met;
        }
        return fired;
    }

    private String invalid(String[] condition) {
        if (condition.length < 3 || !(">=".equals(condition[1]) || "<=".equals(condition[1]))) {
            return "A condition needs an operator >= or <=.";
        }
        if ("t".equals(condition[0])) {
            return time(condition[2]) < 0 ? "Invalid time: " + condition[2] : null;
        }
        if ("p".equals(condition[0])) {
            try {
                Double.parseDouble(condition[2]);
                m_portfolios.price(condition[3]);
                return null;
            } catch (RuntimeException e) {
                return "Invalid price condition.";
            }
        }
        return "Unknown condition type " + condition[0];
    }

    private boolean met(String[] condition, long now) {
        double value;
        double current;
        if ("t".equals(condition[0])) {
            value = time(condition[2]);
            current = now;
        } else {
            value = Double.parseDouble(condition[2]);
            current = m_portfolios.price(condition[3]);
        }
        return ">=".equals(condition[1]) ? current >= value : current <= value;
    }

    /**
     * The time in milliseconds, or -1 where it is not in the format yyyyMMdd-HH:mm:ss (UTC).
     */
    static long time(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private Alert find(String user, String id) {
        try {
            Alert alert = m_alerts.get(Integer.parseInt(id));
            return alert != null && alert.m_user.equals(user) ? alert : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static class Alert {
        private final int m_id;
        private final String m_user;
        private String m_name;
        private String m_message;
        private boolean m_active;
        private boolean m_repeat;
        private boolean m_triggered;
        private boolean m_met;
        private final List<String[]> m_conditions = new ArrayList<>();

        Alert(int id, String user) {
            m_id = id;
            m_user = user;
        }

        void set(String name, String message, boolean active, boolean repeat, String conditions) {
            m_name = name;
            m_message = message;
            m_active = active;
            m_repeat = repeat;
            m_triggered = false;
            m_met = false;
            m_conditions.clear();
            for (String condition : conditions.split(";")) {
                m_conditions.add(condition.split("\\|", -1));
            }
        }

        Map<String, String> fields() {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("ID", Integer.toString(m_id));
            row.put("NAME", m_name);
            row.put("MESSAGE", m_message);
            row.put("ACTIVE", Boolean.toString(m_active));
            row.put("REPEAT", Boolean.toString(m_repeat));
            row.put("TRIGGERED", Boolean.toString(m_triggered));
            StringBuilder conditions = new StringBuilder();
            for (String[] condition : m_conditions) {
                conditions.append(conditions.length() == 0 ? "" : ";").append(String.join("|", condition));
            }
            row.put("CONDITIONS", conditions.toString());
            return row;
        }
    }
}
