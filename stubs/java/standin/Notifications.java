/*
 * Part of the stand-in trading server (see TradingServer): the users' notifications list, first the
 * rows of its notifications file (stubs/server/notifications.csv), then the alerts that fire, each
 * read or unread. Not the broker's server.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Notifications {
    private final List<String[]> m_list = new ArrayList<>();

    /**
     * @param rows the notifications file's rows: user, portal id, title, message, ...
     */
    public Notifications(List<String[]> rows) {
        for (String[] row : rows) {
            add(row[0], row[2].isEmpty() ? "Notification" : row[2], row[3]);
        }
    }

    /**
     * Adds an unread notification of the user.
     *
     * @return the message that pushes it to the user's sessions.
     */
    public synchronized Map<String, String> add(String user, String title, String message) {
        m_list.add(new String[]{Integer.toString(m_list.size() + 1), user, title, message, "false"});
        Map<String, String> push = new LinkedHashMap<>();
        push.put("type", "notification");
        push.put("title", title);
        push.put("message", message);
        return push;
    }

    /**
     * The user's notifications, the newest first, with the count of the unread.
     */
    public synchronized Map<String, String> list(String[] user) {
        Map<String, String> reply = new LinkedHashMap<>();
        int count = 0;
        int unread = 0;
        for (int i = m_list.size() - 1; i >= 0; i--) {
            String[] notification = m_list.get(i);
            if (notification[1].equals(user[0])) {
                String prefix = "row." + count++ + ".";
                reply.put(prefix + "ID", notification[0]);
                reply.put(prefix + "TITLE", notification[2]);
                reply.put(prefix + "MESSAGE", notification[3].replace("{firstName}", user[3]).replace("{account}", user[2]));
                reply.put(prefix + "READ", notification[4]);
                unread += "false".equals(notification[4]) ? 1 : 0;
            }
        }
        reply.put("rowCount", Integer.toString(count));
        reply.put("unread", Integer.toString(unread));
        return reply;
    }

    /**
     * Marks the user's notification of the id read; "all" marks each of them.
     */
    public synchronized Map<String, String> markRead(String user, String id) {
        Map<String, String> reply = new LinkedHashMap<>();
        for (String[] notification : m_list) {
            if (notification[1].equals(user) && ("all".equals(id) || notification[0].equals(id))) {
                notification[4] = "true";
                reply.put("saved", "true");
            }
        }
        if (reply.isEmpty()) {
            reply.put("text", "No such notification.");
        }
        return reply;
    }
}
