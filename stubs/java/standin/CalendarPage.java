/*
 * Part of the stand-in trading server (see TradingServer): the event calendar web app's page, its
 * events from the data file (stubs/server/calendar.csv) at their days from today. Not the broker's
 * server.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpHandler;

/**
 * The page shows the events; its buttons post the app's commands through the bridge "AndroidApp":
 * addEvent with the type "alert" or "calendar", the title, notes and the time in seconds. On load
 * it posts its title.
 */
public class CalendarPage {
    private static final long DAY_MILLIS = 86400000L;

    private final List<String[]> m_events = new ArrayList<>();

    public CalendarPage(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] row = line.split(",", -1);
            if (!line.startsWith("#") && row.length == 5) {
                m_events.add(row);
            }
        }
    }

    /**
     * The events, each its time in seconds (the day from today's start in UTC, at its hour), its
     * symbol, title and notes.
     */
    public List<String[]> events(long now) {
        long today = now - now % DAY_MILLIS;
        List<String[]> events = new ArrayList<>();
        for (String[] row : m_events) {
            long time = (today + Long.parseLong(row[0]) * DAY_MILLIS + Long.parseLong(row[1]) * 3600000L) / 1000;
            events.add(new String[]{Long.toString(time), row[2], row[3], row[4]});
        }
        return events;
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public String page(String account) {
        StringBuilder page = new StringBuilder("<html><head><title>Event Calendar</title></head><body><h1>Event Calendar</h1>");
        page.append("<p>Account ").append(account == null ? "" : account).append("</p><ul>");
        for (String[] event : events(System.currentTimeMillis())) {
            String data = "{\"time\":" + event[0] + ",\"title\":" + json(event[2]) + ",\"notes\":" + json(event[3]);
            page.append("<li data-time=\"").append(event[0]).append("\">").append(event[2])
                    .append(" <button onclick='post(\"addEvent\"," + data + ",\"type\":\"alert\"})'>Alert</button>")
                    .append(" <button onclick='post(\"addEvent\"," + data + ",\"type\":\"calendar\"})'>Calendar</button></li>");
        }
        page.append("</ul><script>function post(c,d){AndroidApp.postMessage(JSON.stringify({command:c,data:d}));}")
                .append("post(\"setTitle\",{title:\"Event Calendar\"});</script></body></html>");
        return page.toString();
    }

    public HttpHandler handler() {
        return exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String account = null;
            for (String parameter : query == null ? new String[0] : query.split("&")) {
                if (parameter.startsWith("acctId=")) {
                    account = parameter.substring(7);
                }
            }
            byte[] page = page(account).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        };
    }
}
