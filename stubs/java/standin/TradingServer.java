/*
 * Stand-in trading server for running and testing the app: a small server on 127.0.0.1 that
 * speaks the stand-in connection library's line protocol (com.connection.connect.Wire). It is not
 * the broker's server; it keeps its users in a file that it ships (stubs/server/users.csv).
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.connection.connect.Wire;
import com.sun.net.httpserver.HttpServer;

/**
 * Checks user and password against the users file, opens a session and answers the login with the
 * account's data. A user whose farm is another server's is redirected to it, and a user with second
 * factors is asked to choose one. A logged-in session
 * may ask for its user's access rights and the links they open, for the most active instruments, search the contracts, and subscribe to its
 * account's portfolio and to the instruments' market data, whose updates
 * follow each price move. A second after a login, the server pushes the user's notifications that
 * its notifications file lists.
 */
public class TradingServer {
    public static final String DEFAULT_USERS = "stubs/server/users.csv";
    /**
     * How long after a login the user's notifications come, as the session is ready for them.
     */
    private static final long NOTIFICATION_DELAY_MILLIS = 1000;
    /** The first byte of an SSL (TLS) handshake record. */
    private static final int TLS_HANDSHAKE = 0x16;

    private final String m_farm;
    private final Map<String, String[]> m_users = new HashMap<>();
    private final Map<String, String> m_farms = new HashMap<>();
    private final List<String[]> m_links = new java.util.ArrayList<>();
    private final AtomicInteger m_sessions = new AtomicInteger();
    private final List<Socket> m_clients = new CopyOnWriteArrayList<>();
    private final List<String> m_uploads = new CopyOnWriteArrayList<>();
    private final List<Session> m_sessionList = new CopyOnWriteArrayList<>();
    private final Portfolios m_portfolios;
    private final MarketStats m_marketStats;
    private final OptionsPermissions m_optionsPermissions = new OptionsPermissions();
    private final ContractStates m_contractStates;
    private final Currencies m_currencies;
    private final List<String[]> m_notifications = new java.util.ArrayList<>();
    private final java.util.concurrent.ScheduledExecutorService m_pushes = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TradingServer-notifications");
        thread.setDaemon(true);
        return thread;
    });
    private final Scanners m_scanners;
    private final Quotes m_quotes;
    private final Orders m_orders;
    private final Probabilities m_probabilities;
    private final Alerts m_alerts;
    private final CalendarPage m_calendar;
    private final Notifications m_fyis;
    private final Charts m_charts;
    private final ContractSearch m_search;
    private ServerSocket m_socket;
    private HttpServer m_logUpload;
    private HttpServer m_webApps;

    /**
     * @param farm the farm this server is; users of another farm are sent to its address.
     */
    public TradingServer(String farm, Path users) throws IOException {
        m_farm = farm;
        for (String line : Files.readAllLines(users, StandardCharsets.UTF_8)) {
            String[] user = line.split(",", -1);
            if (!line.startsWith("#") && user.length == 10) {
                m_users.put(user[0], user);
            }
        }
        m_portfolios = new Portfolios(users.resolveSibling("portfolio.csv"));
        m_marketStats = new MarketStats(users.resolveSibling("market-stats.csv"), m_portfolios);
        m_contractStates = new ContractStates(users.resolveSibling("contract-states.csv"), m_portfolios);
        m_currencies = new Currencies(m_portfolios);
        m_scanners = new Scanners(users.resolveSibling("scanners.csv"), m_portfolios);
        m_quotes = new Quotes(m_portfolios, m_scanners, users.resolveSibling("marketdata.csv"));
        m_orders = new Orders(m_portfolios, m_marketStats);
        m_probabilities = new Probabilities(m_portfolios);
        m_alerts = new Alerts(users.resolveSibling("alerts.csv"), m_portfolios);
        m_calendar = new CalendarPage(users.resolveSibling("calendar.csv"));
        m_charts = new Charts(m_portfolios);
        m_search = new ContractSearch(users.resolveSibling("instruments.csv"));
        for (String line : Files.readAllLines(users.resolveSibling("links.csv"), StandardCharsets.UTF_8)) {
            String[] link = line.split(",", -1);
            if (!line.startsWith("#") && link.length == 4) {
                m_links.add(link);
            }
        }
        for (String line : Files.readAllLines(users.resolveSibling("notifications.csv"), StandardCharsets.UTF_8)) {
            String[] notification = line.split(",", -1);
            if (!line.startsWith("#") && notification.length == 8) {
                m_notifications.add(notification);
            }
        }
        m_fyis = new Notifications(m_notifications);
    }

    public Portfolios portfolios() {
        return m_portfolios;
    }

    /**
     * Moves the prices every period, and sends the subscribers their updates.
     */
    public void startPriceMoves(long periodMillis) {
        java.util.concurrent.Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "TradingServer-prices");
            thread.setDaemon(true);
            return thread;
        }).scheduleAtFixedRate(this::movePrices, periodMillis, periodMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public void movePrices() {
        m_portfolios.movePrices();
        m_orders.movePrices();
        m_charts.record();
        m_probabilities.movePrices();
        m_currencies.movePrices();
        for (String[] fired : m_alerts.check(System.currentTimeMillis())) {
            Map<String, String> notification = m_fyis.add(fired[0], fired[1], fired[2]);
            m_sessionList.stream().filter(session -> session.m_user != null && session.m_user[0].equals(fired[0])).forEach(session -> session.push(List.of(notification)));
        }
        for (Session session : m_sessionList) {
            session.sendUpdates();
        }
    }

    public void addFarm(String farm, String address) {
        m_farms.put(farm, address);
    }

    /**
     * Listens on 127.0.0.1; port 0 takes a free port.
     */
    public TradingServer start(int port) throws IOException {
        m_socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "TradingServer-" + m_farm);
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int port() {
        return m_socket.getLocalPort();
    }

    public String address() {
        return "127.0.0.1:" + port();
    }

    public void stop() throws IOException {
        m_socket.close();
        m_pushes.shutdownNow();
        dropSessions();
        if (m_logUpload != null) {
            m_logUpload.stop(0);
        }
        if (m_webApps != null) {
            m_webApps.stop(0);
        }
    }

    /**
     * Takes the app's log uploads on http://127.0.0.1:port/upload; port 0 takes a free port.
     *
     * @return the upload address.
     */
    public String startLogUpload(int port) throws IOException {
        m_logUpload = HttpServer.create(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_logUpload.createContext("/upload", exchange -> {
            m_uploads.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        m_logUpload.start();
        return "http://127.0.0.1:" + m_logUpload.getAddress().getPort() + "/upload";
    }

    /**
     * Serves the web apps' pages on http://127.0.0.1:port/webapps; port 0 takes a free port.
     *
     * @return the web apps' address.
     */
    public String startWebApps(int port) throws IOException {
        HttpServer webApps = HttpServer.create(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        webApps.createContext("/webapps/contact_us", exchange -> {
            byte[] page = ("<html><head><title>Contact Us</title></head><body><h1>Contact Us</h1>"
                    + "<p>Our desk answers every trading day.</p></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        webApps.createContext("/webapps/calendar", m_calendar.handler());
        webApps.createContext("/webapps/", WebAppPages::serve);
        webApps.start();
        m_webApps = webApps;
        return "http://127.0.0.1:" + webApps.getAddress().getPort() + "/webapps";
    }

    /**
     * The logs uploaded so far.
     */
    public List<String> uploads() {
        return m_uploads;
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Drops every client's connection, as a network failure would.
     */
    public void dropSessions() throws IOException {
        for (Socket client : m_clients) {
            client.close();
        }
    }

    /**
     * How many logins the server accepted.
     */
    public int sessions() {
        return m_sessions.get();
    }

    private void accept() {
        while (!m_socket.isClosed()) {
            try {
                Socket client = m_socket.accept();
                Thread session = new Thread(() -> serve(client), "TradingServer-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        m_clients.add(client);
        try (Socket socket = client;
             java.io.PushbackInputStream raw = new java.io.PushbackInputStream(socket.getInputStream());
             BufferedReader in = new BufferedReader(new InputStreamReader(raw, StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
            int first = raw.read();
            if (first == TLS_HANDSHAKE) {
                return; // this server speaks no SSL: an SSL hello ends the connection at once
            }
            if (first >= 0) {
                raw.unread(first);
            }
            Session session = new Session(client, out);
            m_sessionList.add(session);
            String line;
            while ((line = in.readLine()) != null) {
                Map<String, String> request = Wire.decode(line);
                String type = request.get("type");
                Map<String, String> reply;
                if ("logout".equals(type)) {
                    return;
                } else if ("login".equals(type)) {
                    reply = login(request);
                    if (reply.containsKey("loginDetails")) {
                        session.m_user = m_users.get(request.get("user"));
                    }
                } else if ("links".equals(type)) {
                    reply = session.m_user == null ? field("error", "Not logged in.") : links(session.m_user, request.get("linkType"));
                } else if ("uar".equals(type)) {
                    reply = accessRights(session.m_user);
                } else if ("custVerify".equals(type)) {
                    reply = customerVerification(session.m_user, request);
                } else if (("alerts".equals(type) || "fyis".equals(type)) && session.m_user != null) {
                    session.m_subscriptions.put(request.get("id"), request);
                    session.send(session.update(request));
                    continue;
                } else if ("fyiRead".equals(type)) {
                    reply = session.m_user == null ? error("Not logged in.") : m_fyis.markRead(session.m_user[0], request.get("fyiId"));
                } else if ("alert".equals(type) || "saveAlert".equals(type)) {
                    reply = session.m_user == null ? error("Not logged in.") : "alert".equals(type) ? m_alerts.alert(session.m_user[0], request.get("alertId")) : m_alerts.save(session.m_user[0], request);
                } else if ("portfolio".equals(type) || "accountSummary".equals(type)) {
                    session.subscribe(request);
                    continue;
                } else if ("marketData".equals(type) || "fxPair".equals(type) || "orderStatus".equals(type)) {
                    session.m_subscriptions.put(request.get("id"), request);
                    session.send(session.update(request));
                    continue;
                } else if ("currencies".equals(type)) {
                    reply = session.ownAccount(request) ? rows(m_currencies.currencies(request.get("account"))) : error("Not an account of this session.");
                } else if ("fxImpact".equals(type)) {
                    reply = session.ownAccount(request) ? m_currencies.impact(request.get("account"), request.get("from"), request.get("to"), request.get("amount"))
                            : error("Not an account of this session.");
                } else if ("popularInstruments".equals(type)) {
                    reply = rows(m_portfolios.popular(Integer.parseInt(request.get("count"))));
                } else if ("scanners".equals(type)) {
                    reply = rows(m_scanners.scanners(""));
                } else if ("cloudScanners".equals(type)) {
                    reply = session.m_user == null || "demo".equals(session.m_user[5]) ? error("No cloud storage for this account.") : rows(m_scanners.scanners(session.m_user[0]));
                } else if ("scannerResults".equals(type)) {
                    List<Map<String, String>> results = m_scanners.results(request.get("scanCode"));
                    reply = results == null ? error("Unknown scanner.") : rows(results);
                } else if ("scannerFilters".equals(type)) {
                    reply = field("filters", m_scanners.filters(request.get("fixId")));
                } else if ("scannerInstruments".equals(type)) {
                    String instruments = m_scanners.instruments(request.get("fixId"), request.get("filters"));
                    reply = instruments == null ? error("Unknown scanner.") : field("instruments", instruments);
                } else if ("priceProbabilities".equals(type)) {
                    reply = m_probabilities.reply(request);
                } else if (m_orders.handles(type)) {
                    reply = m_orders.reply(session.m_user, request);
                    if ("ATTACH_BRACKET".equals(request.get("rulesType")) && !reply.containsKey("text")) {
                        reply.putAll(m_probabilities.bracketPreset(request.get("conid"), request.get("side")));
                    }
                } else if (m_quotes.handles(type)) {
                    reply = m_quotes.reply(session.m_user, request);
                } else if ("positions".equals(type)) {
                    reply = session.ownAccount(request) ? rows(m_portfolios.positions(request.get("account"), false)) : error("Not an account of this session.");
                } else if ("options".equals(type)) {
                    reply = session.ownAccount(request) ? rows(m_portfolios.optionRows(request.get("account"))) : error("Not an account of this session.");
                } else if ("optionsPermission".equals(type)) {
                    reply = session.ownAccount(request) ? m_optionsPermissions.reply(session.m_user, request) : error("Not an account of this session.");
                } else if ("orders".equals(type) || "trades".equals(type)) {
                    reply = !session.ownAccount(request) ? error("Not an account of this session.")
                            : rows("orders".equals(type) ? m_portfolios.orders(request.get("account")) : m_portfolios.trades(request.get("account")));
                } else if ("accountData".equals(type)) {
                    reply = session.ownAccount(request) ? field("FUNDING", m_portfolios.funding(request.get("account"))) : error("Not an account of this session.");
                } else if ("contractSearch".equals(type)) {
                    reply = session.m_user == null ? error("Not logged in.") : m_search.reply(request);
                } else if ("recurring".equals(type)) {
                    reply = session.m_user == null ? error("Not logged in.") : recurring(session.m_user[2]);
                } else if ("settings".equals(type)) {
                    session.m_settings.putAll(request);
                    reply = field("saved", "true");
                } else if ("chart".equals(type)) {
                    reply = m_charts.bars(request);
                    if (!reply.containsKey("text") && m_charts.streams(request)) {
                        session.m_subscriptions.put(request.get("id"), request);
                        reply.put("stream", "true");
                    }
                } else if ("cancel".equals(type)) {
                    session.m_subscriptions.remove(request.get("request"));
                    continue;
                } else {
                    continue;
                }
                reply.put("id", request.get("id"));
                session.send(reply);
                if (("saveAlert".equals(type) || "fyiRead".equals(type)) && reply.containsKey("saved")) {
                    // the user's lists of alerts, or of notifications, come again with the change
                    String list = "saveAlert".equals(type) ? "alerts" : "fyis";
                    m_sessionList.stream().filter(each -> each.m_user == session.m_user).forEach(each -> each.sendUpdates(list));
                }
                if ("login".equals(type) && reply.containsKey("loginDetails")) {
                    List<Map<String, String>> notifications = notifications(session.m_user);
                    m_pushes.schedule(() -> session.push(notifications), NOTIFICATION_DELAY_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // the client went away, or spoke another protocol
        } finally {
            m_clients.remove(client);
            m_sessionList.removeIf(session -> session.m_client == client);
        }
    }

    /**
     * One client's connection: its user and its subscriptions, by request id.
     */
    private class Session {
        private final Socket m_client;
        private final Writer m_out;
        private String[] m_user;
        private final Map<String, String> m_settings = new java.util.concurrent.ConcurrentHashMap<>();
        private final Map<String, Map<String, String>> m_subscriptions = new java.util.concurrent.ConcurrentHashMap<>();

        Session(Socket client, Writer out) {
            m_client = client;
            m_out = out;
        }

        synchronized void send(Map<String, String> message) throws IOException {
            m_out.write(Wire.encode(message) + "\n");
            m_out.flush();
        }

        void push(List<Map<String, String>> messages) {
            try {
                for (Map<String, String> message : messages) {
                    send(message);
                }
            } catch (IOException e) {
                // the client went away
            }
        }

        /**
         * A portfolio of the session's own account; the first update goes at once.
         */
        boolean ownAccount(Map<String, String> request) {
            return m_user != null && m_user[2].equals(request.get("account"));
        }

        void subscribe(Map<String, String> request) throws IOException {
            if (!ownAccount(request)) {
                Map<String, String> failure = error("Not an account of this session.");
                failure.put("id", request.get("id"));
                send(failure);
                return;
            }
            m_subscriptions.put(request.get("id"), request);
            send(update(request));
        }

        void sendUpdates() {
            sendUpdates(null);
        }

        /**
         * The updates of the session's subscriptions of the type; null for all.
         */
        void sendUpdates(String type) {
            try {
                for (Map<String, String> request : m_subscriptions.values()) {
                    if (type == null || type.equals(request.get("type"))) {
                        send(update(request));
                    }
                }
            } catch (IOException e) {
                m_sessionList.remove(this);
            }
        }

        /**
         * The market data of the instruments asked for. An account summary: its working orders, its trades and, where it holds options, those in
         * the money. A portfolio: its totals, and unless it is of
         * the totals only, its rows, in base currency when the session's setting "ipv" says "b", and without the forex positions in a
         * portfolio of the type COMMON (the FX portfolio off).
         */
        private Map<String, String> update(Map<String, String> request) {
            String account = request.get("account");
            Map<String, String> update;
            if ("fyis".equals(request.get("type"))) {
                update = m_fyis.list(m_user);
            } else if ("alerts".equals(request.get("type"))) {
                update = rows(m_alerts.list(m_user[0]));
            } else if ("fxPair".equals(request.get("type"))) {
                update = m_currencies.pair(request.get("symbol"));
            } else if ("marketData".equals(request.get("type"))) {
                update = rows(m_contractStates.addTo(m_marketStats.addTo(m_portfolios.addPositions(m_portfolios.marketData(request.get("conids").split(","), request.get("fields").split(",")),
                        m_user == null ? null : m_user[2], request.get("fields").split(","), request.get("portfolioFields"), m_marketStats::closeSides),
                        request.get("conids").split(","), request.get("fields").split(",")), m_user == null ? null : m_user[2], request.get("fields").split(",")));
            } else if ("orderStatus".equals(request.get("type"))) {
                update = ownAccount(request) ? m_orders.status(account, request.get("orderId")) : error("Not an account of this session.");
            } else if ("chart".equals(request.get("type"))) {
                update = m_charts.update(request);
            } else if ("accountSummary".equals(request.get("type"))) {
                update = field("ordersCount", Integer.toString(m_portfolios.workingOrders(account)));
                update.put("tradesCount", Integer.toString(m_portfolios.trades(account).size()));
                int itmOptions = m_portfolios.itmOptions(account);
                if (itmOptions >= 0) {
                    update.put("itmOptionsCount", Integer.toString(itmOptions));
                    update.put("optionsCount", Integer.toString(m_portfolios.options(account)));
                }
            } else {
                update = new LinkedHashMap<>(m_portfolios.totals(account));
                if (!"TOTALS_ONLY".equals(request.get("portfolioType"))) {
                    update.putAll(rows(m_portfolios.positions(account, "b".equals(m_settings.get("ipv")), !"COMMON".equals(request.get("portfolioType")))));
                }
            }
            update.put("id", request.get("id"));
            update.put("stream", "true");
            return update;
        }
    }

    /**
     * The account's recurring investments: their symbols, how many wait for their next order, and
     * their orders as rows.
     */
    private Map<String, String> recurring(String account) {
        Map<String, String> reply = field("investments", String.join(",", m_portfolios.recurring(account)));
        reply.put("pending", Integer.toString(m_portfolios.pendingRecurring(account)));
        reply.putAll(rows(m_portfolios.orders(account, "recurring")));
        return reply;
    }

    private Map<String, String> login(Map<String, String> request) {
        String[] user = m_users.get(request.get("user"));
        if (user == null || !user[1].equals(request.get("password"))) {
            Map<String, String> failure = error("Invalid user name or password.");
            failure.put("errorCode", "101");
            return failure;
        }
        if (!m_farm.equals(user[6])) {
            String address = m_farms.get(user[6]);
            return address == null ? error("No server for farm " + user[6]) : field("host", address);
        }
        // The user's device confirms the login in the way chosen; the stand-in server takes the
        // choice of any of the user's second factors.
        if (!user[9].isEmpty() && !Arrays.asList(user[9].split(";")).contains(request.get("secondFactor"))) {
            Map<String, String> failure = error("Choose how to confirm the login.");
            failure.put("errorCode", "102");
            failure.put("details", user[9]);
            return failure;
        }
        Map<String, String> details = new LinkedHashMap<>();
        details.put("loginDetails", "true");
        details.put("serverName", m_farm);
        details.put("serverVersion", "standin-1");
        details.put("sessionId", Integer.toString(m_sessions.incrementAndGet()));
        details.put("userName", user[0]);
        details.put("accountList", user[2]);
        details.put("firstName", user[3]);
        details.put("lastName", user[4]);
        details.put("displayName", user[3] + " " + user[4]);
        details.put("accountType", user[5]);
        details.put("paperAccount", Boolean.toString("true".equals(request.get("paper"))));
        details.put("readOnly", Boolean.toString("true".equals(request.get("readOnly"))));
        details.put("baseCurrency", "USD");
        details.put("features", user[7].replace(';', ','));
        details.put("ssoDefaults", "user=" + user[0]);
        return details;
    }

    /**
     * The links of the type that the user's access rights open, one field each: the link's id and
     * its page on this server's address.
     */
    private Map<String, String> links(String[] user, String linkType) {
        Map<String, String> reply = new LinkedHashMap<>();
        List<String> rights = Arrays.asList(user[8].split(";"));
        for (String[] link : m_links) {
            if (link[0].equals(linkType) && (link[3].isEmpty() || rights.contains(link[3]))) {
                reply.put(link[1], "http://" + address() + link[2]);
            }
        }
        return reply;
    }

    /**
     * The user's access rights as the JSON of the rights service; an error for a user that has none
     * on file.
     */
    private static Map<String, String> accessRights(String[] user) {
        if (user == null || user[8].isEmpty()) {
            return error("No access rights on file.");
        }
        StringBuilder rights = new StringBuilder();
        for (String right : user[8].split(";")) {
            rights.append(rights.length() == 0 ? "" : ",").append("{\"rightCode\":\"").append(right).append("\"}");
        }
        return field("json", "{\"success\":true,\"payload\":{\"user\":{\"userHasAccessRights\":[" + rights + "]}}}");
    }

    /**
     * The customer read the verification code on the device of the session's user: the hash is
     * the SHA-256 of the code and its timestamp.
     */
    private static Map<String, String> customerVerification(String[] user, Map<String, String> request) throws IOException {
        if (user == null || !user[0].equals(request.get("userId"))) {
            return error("The verification is not for the user of this session.");
        }
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest((request.get("code") + ":" + request.get("timestamp")).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(request.get("hash")) ? field("verified", "true") : error("The verification code does not match.");
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * The notifications of the user that the notifications file lists, pushed after the login:
     * their texts with the user's first name and account, a portal's id, the link and its caption,
     * the display rule, and the actions' captions and links.
     */
    private List<Map<String, String>> notifications(String[] user) {
        List<Map<String, String>> notifications = new java.util.ArrayList<>();
        for (String[] row : m_notifications) {
            if (!row[0].equals(user[0])) {
                continue;
            }
            Map<String, String> notification = field("type", "notification");
            String[] keys = {null, "portalId", "title", "message", "link", "linkCaption", "displayRule"};
            for (int i = 1; i < keys.length; i++) {
                if (!row[i].isEmpty()) {
                    notification.put(keys[i], row[i].replace("{firstName}", user[3]).replace("{account}", user[2]));
                }
            }
            String[] actions = row[7].isEmpty() ? new String[0] : row[7].split(";");
            notification.put("actionCount", Integer.toString(actions.length));
            for (int i = 0; i < actions.length; i++) {
                String[] action = actions[i].split("\\|", -1);
                notification.put("action." + i + ".caption", action[0]);
                notification.put("action." + i + ".url", action[1].isEmpty() ? null : action[1]);
            }
            notifications.add(notification);
        }
        return notifications;
    }

    /**
     * Rows as "rowCount" and "row.N.FIELD" fields.
     */
    static Map<String, String> rows(List<Map<String, String>> rows) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("rowCount", Integer.toString(rows.size()));
        for (int i = 0; i < rows.size(); i++) {
            for (Map.Entry<String, String> field : rows.get(i).entrySet()) {
                message.put("row." + i + "." + field.getKey(), field.getValue());
            }
        }
        return message;
    }

    static Map<String, String> error(String text) {
        return field("text", text);
    }

    static Map<String, String> field(String key, String value) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put(key, value);
        return message;
    }

    /**
     * Runs a server until the process ends: [port] [farm] [users file].
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4001;
        String farm = args.length > 1 ? args[1] : "farm1";
        Path users = Paths.get(args.length > 2 ? args[2] : DEFAULT_USERS);
        TradingServer server = new TradingServer(farm, users).start(port);
        server.startPriceMoves(1000);
        System.out.println("Trading server " + farm + " on " + server.address());
        Thread.currentThread().join();
    }
}
