/*
 * Part of the stand-in trading server (see TradingServer): the order rules, the preview of an
 * order, placing, modifying and cancelling orders, and their status, on the accounts' positions,
 * cash and orders of stubs/server/portfolio.csv and the server's moving prices. Not the broker's
 * server.
 */
package standin;

import static standin.TradingServer.rows;
import static standin.TradingServer.error;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A market order, or a limit order at or through the current price, fills at once at the current
 * price; another limit order rests and fills when a price move reaches it. A fill moves the
 * account's position (its average cost) and its cash in the order's currency, less the commission.
 * A combo of combos.csv is ordered whole at its mark, and its fill moves each leg's holding (an
 * option's row, or a position) by its ratio.
 * Commission: 0.005 a share, at least 1.00 and at most 1% of the order's value. Margin: initial
 * 50% and maintenance 25% of the positions' absolute value.
 */
public class Orders {
    private static final java.util.Set<String> TYPES = java.util.Set.of("orderRules", "orderPreview", "placeOrder", "cancelOrder", "childOrders");

    private final Portfolios m_portfolios;
    /** The combos of combos.csv, which are ordered whole: their legs fill together. */
    private final MarketStats m_marketStats;
    /** The orders placed here that rest against the prices, and their parents. */
    private final List<String[]> m_resting = new ArrayList<>();
    /** The child orders' parents, in the order placed: the children are listed so. */
    private final Map<String[], String> m_parents = new LinkedHashMap<>();
    /** The one-cancels-all groups of orders: when one fills, the group's other working orders are cancelled. */
    private final Map<String[], String> m_ocaGroups = new HashMap<>();

    public Orders(Portfolios portfolios, MarketStats marketStats) {
        m_portfolios = portfolios;
        m_marketStats = marketStats;
    }

    public boolean handles(String type) {
        return TYPES.contains(type);
    }

    public Map<String, String> reply(String[] user, Map<String, String> request) {
        String account = request.get("account");
        if (user == null || !user[2].equals(account)) {
            return error("Not an account of this session.");
        }
        synchronized (m_portfolios) {
            switch (request.get("type")) {
                case "orderRules":
                    return rules(account, request.get("conid"), request.get("rulesType"));
                case "orderPreview":
                    return preview(account, request);
                case "placeOrder":
                    return place(account, request);
                case "cancelOrder":
                    return cancel(account, request.get("orderId"));
                default:
                    return rows(children(account, request.get("orderId")));
            }
        }
    }

    /**
     * What may be ordered of the instrument: the order types, times in force, size and price steps,
     * the current price and the account's position in it.
     */
    private Map<String, String> rules(String account, String conid, String rulesType) {
        if (!knows(conid)) {
            return error("Unknown instrument: " + conid);
        }
        Map<String, String> rules = new LinkedHashMap<>();
        rules.put("rulesType", rulesType == null ? "INITIAL" : rulesType);
        rules.put("orderTypes", "LMT,MKT");
        rules.put("defaultOrderType", "LMT");
        rules.put("tifs", "DAY,GTC");
        rules.put("sizeIncrement", "1");
        rules.put("priceIncrement", "0.01");
        rules.put("price", Portfolios.money(price(conid)));
        rules.put("position", fmt(position(account, conid)));
        rules.put("currency", currency(conid));
        return rules;
    }

    /**
     * The order's value and commission, and what it does to the account's cash and margin.
     */
    private Map<String, String> preview(String account, Map<String, String> request) {
        String invalid = invalid(request);
        if (invalid != null) {
            return error(invalid);
        }
        String conid = request.get("conid");
        double quantity = Double.parseDouble(request.get("quantity"));
        double price = fillPrice(request, conid);
        int sign = "S".equals(request.get("side")) ? -1 : 1;
        double value = quantity * price;
        double commission = commission(quantity, value);
        double rate = m_portfolios.rate(currency(conid));
        double before = grossValue(account, null, 0);
        double after = grossValue(account, conid, sign * quantity * price * rate);
        Map<String, String> preview = new LinkedHashMap<>();
        preview.put("amount", Portfolios.money(value));
        preview.put("commission", Portfolios.money(commission));
        preview.put("total", Portfolios.money(value + sign * commission));
        preview.put("currency", currency(conid));
        preview.put("cashAfter", Portfolios.money(cash(account, currency(conid)) - sign * value - commission));
        preview.put("initMarginBefore", Portfolios.money(before * 0.5));
        preview.put("initMarginAfter", Portfolios.money(after * 0.5));
        preview.put("initMarginChange", Portfolios.money((after - before) * 0.5));
        preview.put("maintMarginChange", Portfolios.money((after - before) * 0.25));
        return preview;
    }

    /**
     * Places the order, or with an order id modifies that working order; a marketable one fills.
     */
    private Map<String, String> place(String account, Map<String, String> request) {
        String invalid = invalid(request);
        if (invalid != null) {
            return error(invalid);
        }
        String conid = request.get("conid");
        String[] order;
        String orderId = request.get("orderId");
        if (orderId != null && !orderId.isEmpty() && !"0".equals(orderId)) {
            order = order(account, orderId);
            if (order == null || !working(order)) {
                return error("Order " + orderId + " can't be modified.");
            }
            order[5] = fmt(Double.parseDouble(request.get("quantity")));
            order[6] = request.get("price") == null ? order[6] : request.get("price");
        } else {
            String side = "S".equals(request.get("side")) ? "SELL" : "BUY";
            order = new String[]{"order", account, conid, symbol(conid), currency(conid),
                    fmt(Double.parseDouble(request.get("quantity"))), "", "", side, "Submitted"};
            m_portfolios.addRow(order);
            m_resting.add(order);
            String parent = request.get("parentId");
            if (parent != null && !parent.isEmpty()) {
                m_parents.put(order, parent);
            }
            if (request.get("ocaGroup") != null && !request.get("ocaGroup").isEmpty()) {
                m_ocaGroups.put(order, request.get("ocaGroup"));
            }
        }
        String type = request.getOrDefault("orderType", "LMT");
        order[7] = type;
        order[6] = "MKT".equals(type) ? Portfolios.money(price(conid)) : Portfolios.money(Double.parseDouble(request.get("price")));
        fillIfMarketable(order);
        Map<String, String> reply = status(account, order);
        return reply;
    }

    private Map<String, String> cancel(String account, String orderId) {
        String[] order = order(account, orderId);
        if (order == null || !working(order)) {
            return error("Order " + orderId + " can't be cancelled.");
        }
        order[9] = "Cancelled";
        m_resting.remove(order);
        return status(account, order);
    }

    /**
     * The order's status, as the orders list has it, with its parent; an error for an unknown id.
     */
    public Map<String, String> status(String account, String orderId) {
        synchronized (m_portfolios) {
            String[] order = order(account, orderId);
            return order == null ? error("No order " + orderId) : status(account, order);
        }
    }

    private Map<String, String> status(String account, String[] order) {
        List<String[]> rows = m_portfolios.rows(account, "order");
        Map<String, String> status = new LinkedHashMap<>(m_portfolios.orders(account).get(rows.indexOf(order)));
        status.put("PARENT_ID", m_parents.getOrDefault(order, ""));
        return status;
    }

    /**
     * The resting orders that the prices now reach fill.
     */
    public void movePrices() {
        synchronized (m_portfolios) {
            for (String[] order : new ArrayList<>(m_resting)) {
                fillIfMarketable(order);
            }
        }
    }

    private void fillIfMarketable(String[] order) {
        if (!working(order)) {
            m_resting.remove(order);
            return;
        }
        // an attached order works once its parent filled, and goes with its parent when that is cancelled
        String[] parent = m_parents.containsKey(order) ? order(order[1], m_parents.get(order)) : null;
        if (parent != null && !"Filled".equals(parent[9])) {
            if (!working(parent)) {
                order[9] = "Cancelled";
                m_resting.remove(order);
            }
            return;
        }
        double price = price(order[2]);
        double limit = Double.parseDouble(order[6]);
        boolean buy = "BUY".equals(order[8]);
        // a stop order fills when the price reaches its stop from the other side
        boolean stop = "STP".equals(order[7]);
        if ("MKT".equals(order[7]) || (buy != stop ? price <= limit : price >= limit)) {
            fill(order, price);
            String group = m_ocaGroups.get(order);
            for (Map.Entry<String[], String> other : m_ocaGroups.entrySet()) {
                if (other.getValue().equals(group) && working(other.getKey()) && other.getKey()[1].equals(order[1])) {
                    other.getKey()[9] = "Cancelled";
                    m_resting.remove(other.getKey());
                }
            }
        }
    }

    private void fill(String[] order, double price) {
        String account = order[1];
        double quantity = Double.parseDouble(order[5]);
        double signed = "BUY".equals(order[8]) ? quantity : -quantity;
        // a combo's legs fill together, each by its ratio at its own price
        Map<String, Integer> legs = m_marketStats.legs(order[2]);
        if (legs == null) {
            hold(account, order[2], signed, price);
        } else {
            legs.forEach((leg, ratio) -> hold(account, leg, signed * ratio, m_marketStats.legPrice(leg)));
        }
        double commission = commission(quantity, quantity * price);
        String[] cash = null;
        for (String[] row : m_portfolios.rows(account, "cash")) {
            if (row[4].equals(order[4])) {
                cash = row;
            }
        }
        if (cash == null) {
            cash = new String[]{"cash", account, "", order[4], order[4], "", "0", "", "", ""};
            m_portfolios.addRow(cash);
        }
        cash[6] = Portfolios.money(Double.parseDouble(cash[6]) - signed * price - commission);
        order[6] = Portfolios.money(price);
        order[9] = "Filled";
        m_resting.remove(order);
    }

    /**
     * Moves the account's holding of the instrument by the signed size filled at the price: the
     * option's row for an option of options.csv, else the position.
     */
    private void hold(String account, String conid, double signed, double price) {
        if (m_marketStats.optionRow(account, conid) != null) {
            String[] option = null;
            for (String[] row : m_portfolios.rows(account, "option")) {
                if (row[2].equals(conid)) {
                    option = row;
                }
            }
            if (option == null) {
                option = m_marketStats.optionRow(account, conid);
                m_portfolios.addRow(option);
            }
            double total = Double.parseDouble(option[5]) + signed;
            option[5] = fmt(total);
            if (total == 0) {
                m_portfolios.removeRow(option);
            }
            return;
        }
        String[] position = null;
        for (String[] row : m_portfolios.rows(account, "position")) {
            if (row[2].equals(conid)) {
                position = row;
            }
        }
        if (position == null) {
            position = new String[]{"position", account, conid, m_portfolios.symbol(conid), m_portfolios.currency(conid), "0", "0", Portfolios.money(m_portfolios.close(conid)), "", ""};
            m_portfolios.addRow(position);
        }
        double held = Double.parseDouble(position[5]);
        double total = held + signed;
        // adding to the position averages its cost; reducing it keeps the cost; crossing zero starts at the fill price
        double cost = Double.parseDouble(position[6]);
        if (held == 0 || Math.signum(total) != Math.signum(held)) {
            cost = price;
        } else if (Math.abs(total) > Math.abs(held)) {
            cost = (held * cost + signed * price) / total;
        }
        // a closed position stays, of size 0, so that the portfolio's updates name it
        position[5] = fmt(total);
        position[6] = Portfolios.money(cost);
    }

    private List<Map<String, String>> children(String account, String parentId) {
        List<Map<String, String>> children = new ArrayList<>();
        for (Map.Entry<String[], String> child : m_parents.entrySet()) {
            if (child.getValue().equals(parentId) && child.getKey()[1].equals(account)) {
                children.add(status(account, child.getKey()));
            }
        }
        return children;
    }

    /**
     * Why the order can't be taken: an unknown instrument, a size that is not a positive whole
     * number, a limit order without a positive price; null when it can.
     */
    private String invalid(Map<String, String> request) {
        if (!knows(request.get("conid"))) {
            return "Unknown instrument: " + request.get("conid");
        }
        double quantity;
        try {
            quantity = Double.parseDouble(request.get("quantity"));
        } catch (NumberFormatException | NullPointerException e) {
            quantity = 0;
        }
        if (quantity <= 0 || quantity != Math.rint(quantity)) {
            return "The order size must be a positive whole number.";
        }
        if (!"MKT".equals(request.get("orderType"))) {
            double price;
            try {
                price = Double.parseDouble(request.get("price"));
            } catch (NumberFormatException | NullPointerException e) {
                price = 0;
            }
            if (price <= 0) {
                return "A limit order needs a price.";
            }
        }
        return null;
    }

    private double fillPrice(Map<String, String> request, String conid) {
        return "MKT".equals(request.get("orderType")) ? price(conid) : Double.parseDouble(request.get("price"));
    }

    /**
     * An instrument that may be ordered: one with a price, or a combo of combos.csv.
     */
    private boolean knows(String conid) {
        return m_marketStats.legs(conid) != null || m_portfolios.knows(conid);
    }

    /**
     * The current price; a combo's is its mark.
     */
    private double price(String conid) {
        return m_marketStats.legs(conid) != null ? m_marketStats.mark(conid) : m_portfolios.price(conid);
    }

    private String symbol(String conid) {
        return m_marketStats.legs(conid) != null ? m_marketStats.comboSymbol(conid) : m_portfolios.symbol(conid);
    }

    /**
     * The instrument's currency; the combos of combos.csv trade in USD.
     */
    private String currency(String conid) {
        return m_marketStats.legs(conid) != null ? "USD" : m_portfolios.currency(conid);
    }

    private static double commission(double quantity, double value) {
        return Math.min(Math.max(quantity * 0.005, 1.0), Math.max(value * 0.01, 1.0));
    }

    /**
     * The account's holding of the instrument, its positions and options; of a combo, the whole
     * units that its holdings of the legs make up by their ratios, all on one side, else 0.
     */
    private double position(String account, String conid) {
        Map<String, Integer> legs = m_marketStats.legs(conid);
        if (legs != null) {
            Double units = null;
            for (Map.Entry<String, Integer> leg : legs.entrySet()) {
                double covered = position(account, leg.getKey()) / leg.getValue();
                units = units == null ? covered : Math.signum(units) == Math.signum(covered) ? Math.signum(units) * Math.min(Math.abs(units), Math.abs(covered)) : 0;
            }
            return units < 0 ? Math.ceil(units) : Math.floor(units);
        }
        double held = 0;
        for (String kind : new String[]{"position", "option"}) {
            for (String[] row : m_portfolios.rows(account, kind)) {
                if (row[2].equals(conid)) {
                    held += Double.parseDouble(row[5]);
                }
            }
        }
        return held;
    }

    private double cash(String account, String currency) {
        double cash = 0;
        for (String[] row : m_portfolios.rows(account, "cash")) {
            if (row[4].equals(currency)) {
                cash += Double.parseDouble(row[6]);
            }
        }
        return cash;
    }

    /**
     * The absolute value of the account's positions in USD, with the change of one instrument's
     * signed value added.
     */
    private double grossValue(String account, String conid, double change) {
        Map<String, Double> values = new LinkedHashMap<>();
        for (String[] row : m_portfolios.rows(account, "position")) {
            values.merge(row[2], Double.parseDouble(row[5]) * m_portfolios.price(row[2]) * m_portfolios.rate(row[4]), Double::sum);
        }
        if (conid != null) {
            values.merge(conid, change, Double::sum);
        }
        double gross = 0;
        for (double value : values.values()) {
            gross += Math.abs(value);
        }
        return gross;
    }

    private String[] order(String account, String orderId) {
        List<String[]> orders = m_portfolios.rows(account, "order");
        try {
            int index = Integer.parseInt(orderId) - 1;
            return index >= 0 && index < orders.size() ? orders.get(index) : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private static boolean working(String[] order) {
        return "Submitted".equals(order[9]) || "PreSubmitted".equals(order[9]) || "PendingSubmit".equals(order[9]);
    }

    private static String fmt(double value) {
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }

}
