/*
 * Part of the stand-in trading server (see TradingServer): the accounts' positions, cash balances
 * and orders from the data file that it ships (stubs/server/portfolio.csv), and the prices, which
 * move. Not the broker's server.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Each price starts at its prior close and moves by up to half a percent a step. Totals and rows
 * are computed from the positions and the current prices.
 */
public class Portfolios {
    private final List<String[]> m_rows = new ArrayList<>();
    private final Map<String, Double> m_prices = new LinkedHashMap<>();
    private final Map<String, Double> m_closes = new LinkedHashMap<>();
    private final Map<String, Integer> m_sizes = new LinkedHashMap<>();
    private final Map<String, Double> m_fxRates = new LinkedHashMap<>();
    private final Map<String, String[]> m_instruments = new LinkedHashMap<>();
    private final Map<String, Long> m_volumes = new LinkedHashMap<>();
    private final Random m_random = new Random(7);
    private final long m_start = System.currentTimeMillis();
    private final java.text.SimpleDateFormat m_orderTimes = new java.text.SimpleDateFormat("yyMMddHHmmss", Locale.US);
    /** When each row was placed, by the row. */
    private final Map<String[], Long> m_placed = new java.util.IdentityHashMap<>();

    {
        m_orderTimes.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
    }

    public Portfolios(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] row = line.split(",", -1);
            if (!line.startsWith("#") && row.length == 10) {
                m_rows.add(row);
                if ("position".equals(row[0])) {
                    double close = Double.parseDouble(row[7]);
                    m_closes.put(row[2], close);
                    m_prices.put(row[2], close);
                    m_sizes.put(row[2], 100);
                } else if ("fx".equals(row[0])) {
                    m_fxRates.put(row[4], Double.parseDouble(row[6]));
                }
            }
        }
        Path instruments = file.resolveSibling("instruments.csv");
        if (Files.exists(instruments)) {
            for (String line : Files.readAllLines(instruments, StandardCharsets.UTF_8)) {
                String[] row = line.split(",", -1);
                if (!line.startsWith("#") && row.length == 9) {
                    m_instruments.put(row[0], row);
                    m_volumes.put(row[0], Long.parseLong(row[8]));
                    m_closes.putIfAbsent(row[0], Double.parseDouble(row[7]));
                    m_prices.putIfAbsent(row[0], Double.parseDouble(row[7]));
                    m_sizes.putIfAbsent(row[0], 100);
                }
            }
        }
        // the file's orders were placed a minute apart, the last one at the server's start
        for (String[] row : m_rows) {
            List<String[]> kind = rows(row[1], row[0]);
            m_placed.put(row, m_start - 60000L * (kind.size() - kind.indexOf(row) - 1));
        }
    }

    public synchronized double price(String conid) {
        return m_prices.get(conid);
    }

    public synchronized java.util.Set<String> conids() {
        return new java.util.HashSet<>(m_prices.keySet());
    }

    public synchronized double close(String conid) {
        return m_closes.get(conid);
    }

    public synchronized void setPrice(String conid, double price) {
        m_prices.put(conid, price);
    }

    /**
     * Moves every price by up to half a percent, to the cent.
     */
    public synchronized void movePrices() {
        for (Map.Entry<String, Double> price : m_prices.entrySet()) {
            double step = price.getValue() * (m_random.nextDouble() - 0.5) / 100;
            price.setValue(Math.max(0.01, Math.round((price.getValue() + step) * 100) / 100.0));
            m_sizes.put(price.getKey(), 1 + m_random.nextInt(500));
            m_volumes.computeIfPresent(price.getKey(), (conid, volume) -> volume + m_sizes.get(conid));
        }
    }

    /**
     * The most traded instruments of the instruments file, by the volume traded so far, at most
     * count: their conids with their exchanges.
     */
    public synchronized List<Map<String, String>> popular(int count) {
        List<String> conids = new ArrayList<>(m_volumes.keySet());
        conids.sort((a, b) -> Long.compare(m_volumes.get(b), m_volumes.get(a)));
        List<Map<String, String>> rows = new ArrayList<>();
        for (String conid : conids.subList(0, Math.min(count, conids.size()))) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("CONID", conid + "@" + m_instruments.get(conid)[2]);
            rows.add(row);
        }
        return rows;
    }

    /**
     * The market data of the instruments (conids with or without their exchanges), a row each with
     * the fields asked for, by their codes, that the server knows.
     */
    public synchronized List<Map<String, String>> marketData(String[] conidExs, String[] codes) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String conidEx : conidExs) {
            String conid = conidEx.split("@")[0];
            String[] instrument = m_instruments.get(conid);
            if (instrument == null) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("CONIDEX", conidEx);
            for (String code : codes) {
                String value = marketDataField(code, instrument);
                if (value != null) {
                    row.put(MARKET_DATA_FIELDS.get(code), value);
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The names of the market data fields by their codes (the app's marketdata.MarketDataFields).
     */
    private static final Map<String, String> MARKET_DATA_FIELDS = new LinkedHashMap<>();

    static {
        String[][] fields = {{"55", "SYMBOL"}, {"31", "LAST_PRICE"}, {"7060", "LAST_SIZE"}, {"7701", "SEC_TYPE"},
                {"7702", "EXCHANGE"}, {"7703", "COMPANY_NAME"}, {"7704", "CONTRACT_DESCRIPTION"}, {"7705", "LISTING_EXCHANGE"},
                {"7706", "TRADING_CLASS"}, {"7707", "CONTRACT_STATE"}, {"7710", "PRICE_DECIMALS"}, {"7711", "CHANGE"},
                // the implied volatility's field (7764) carries its percentile, which the second flavour's column shows
                {"7762", "VOLUME"}, {"7763", "AVG_DAILY_VOLUME"}, {"7764", "IV_PERCENTILE"}, {"7794", "IV_PERCENTILE"}};
        for (String[] field : fields) {
            MARKET_DATA_FIELDS.put(field[0], field[1]);
        }
    }

    private String marketDataField(String code, String[] instrument) {
        String conid = instrument[0];
        switch (MARKET_DATA_FIELDS.getOrDefault(code, "")) {
            case "SYMBOL":
            case "TRADING_CLASS":
                return instrument[1];
            case "LAST_PRICE":
                return money(m_prices.get(conid));
            case "LAST_SIZE":
                return Integer.toString(m_sizes.get(conid));
            case "SEC_TYPE":
                return instrument[4];
            case "EXCHANGE":
                return instrument[2];
            case "COMPANY_NAME":
            case "CONTRACT_DESCRIPTION":
                return instrument[6];
            case "LISTING_EXCHANGE":
                return instrument[3];
            case "CONTRACT_STATE":
                return "active";
            case "PRICE_DECIMALS":
                return "2";
            case "CHANGE":
                return money(m_prices.get(conid) - m_closes.get(conid));
            case "VOLUME":
                return Long.toString(m_volumes.get(conid));
            case "AVG_DAILY_VOLUME":
                return Long.toString(Charts.averageDailyVolume(conid, Long.parseLong(instrument[8])));
            case "IV_PERCENTILE":
                return Charts.ivPercentile(conid);
            default:
                return null;
        }
    }

    /**
     * Adds to the market data rows the account's position in their contracts, where it holds one, in
     * the position's currency: the fields of the codes asked for (7798 the size, 7801 the daily P&L,
     * 7802 the cost basis, 7803 the market value) and of the portfolio fields asked for ("p" and "fp"
     * the size, "ap" the average price, "mv", "fupl" the unrealized P&L, "uplp" its percent of the
     * cost, "rpl" the realized P&L of the filled orders that reduced the position, against the
     * average price, with its percent and the total return, "dpl" the daily P&L against the prior
     * close and its percent, "cb" the cost basis with the tax lots it holds, "a" the account, "c" the
     * currency, "cs" the combos that close the sides of the account's options on the contract; with
     * "p", where the account's position is split among partitions, their slices, see partitions).
     */
    public synchronized List<Map<String, String>> addPositions(List<Map<String, String>> rows, String account, String[] codes, String portfolioFields,
                                                               java.util.function.BiFunction<String, String, String> closeSides) {
        List<String> asked = new ArrayList<>(java.util.Arrays.asList(codes));
        if (portfolioFields != null) {
            asked.addAll(java.util.Arrays.asList(portfolioFields.split(",")));
        }
        for (Map<String, String> row : rows) {
            String conid = row.get("CONIDEX").split("@")[0];
            for (String[] held : rows(account == null ? "" : account, "position")) {
                if (!held[2].equals(conid) || Double.parseDouble(held[5]) == 0) {
                    continue;
                }
                double quantity = Double.parseDouble(held[5]);
                double average = Double.parseDouble(held[6]);
                double price = m_prices.get(conid);
                double cost = Math.abs(quantity * average);
                double unrealized = quantity * (price - average);
                double daily = quantity * (price - m_closes.get(conid));
                double realized = 0;
                for (Map<String, String> order : trades(account)) {
                    if (order.get("CONID").equals(conid) && order.get("SIDE").equals(quantity > 0 ? "S" : "B")) {
                        realized += Double.parseDouble(order.get("QUANTITY")) * (Double.parseDouble(order.get("PRICE")) - average) * Math.signum(quantity);
                    }
                }
                String closing = asked.contains("cs") ? closeSides.apply(conid, account) : null;
                Object[][] fields = {{"7798", "p", "POSITION", held[5]}, {"7798", "fp", "POSITION", held[5]}, {"7803", "mv", "MARKET_VALUE", money(quantity * price)},
                        {"7802", "cb", "COST_BASIS", money(cost)}, {"", "cb", "TAX_LOTS", "true"}, {"7801", "dpl", "DAILY_PNL", money(daily)},
                        {"", "dpl", "DAILY_PNL_PERCENT", money(daily * 100 / Math.abs(quantity * m_closes.get(conid))) + "%"}, {"", "ap", "AVG_PRICE", money(average)},
                        {"", "fupl", "UNREALIZED_PNL", money(unrealized)}, {"", "uplp", "UNREALIZED_PNL_PERCENT", money(unrealized * 100 / cost) + "%"},
                        {"", "rpl", "REALIZED_PNL", money(realized)}, {"", "rpl", "REALIZED_PNL_PERCENT", money(realized * 100 / cost) + "%"},
                        {"", "rpl", "TOTAL_RETURN_PERCENT", money((unrealized + realized) * 100 / cost) + "%"}, {"", "a", "ACCOUNT", account},
                        {"", "c", "CURRENCY", held[4]}, {"", "cs", "COMBO_CONIDEX", closing}, {"", "p", "PARTITIONS", partitions(account, conid)}};
                for (Object[] field : fields) {
                    if ((asked.contains(field[0]) || asked.contains(field[1])) && field[3] != null) {
                        row.put((String) field[2], (String) field[3]);
                    }
                }
            }
        }
        return rows;
    }

    /**
     * The slices of the account's position in the contract by partition (the file's partition rows),
     * a JSON array of their fields computed like the position's from their own size and average
     * price: the partition's id, size, average price, market value, cost basis, daily, unrealized
     * and realized P&L (none: the file's trades are the account's), total return, whether the user
     * hides it and that it has tax lots; null where it has none.
     */
    private String partitions(String account, String conid) {
        StringBuilder json = new StringBuilder();
        for (String[] slice : rows(account, "partition")) {
            if (!slice[2].equals(conid)) {
                continue;
            }
            double quantity = Double.parseDouble(slice[5]);
            double average = Double.parseDouble(slice[6]);
            double price = m_prices.get(conid);
            double cost = Math.abs(quantity * average);
            double unrealized = quantity * (price - average);
            String[][] fields = {{"ACCOUNT", slice[8]}, {"POSITION", slice[5]}, {"AVG_PRICE", money(average)}, {"MARKET_VALUE", money(quantity * price)},
                    {"COST_BASIS", money(cost)}, {"DAILY_PNL", money(quantity * (price - m_closes.get(conid)))}, {"UNREALIZED_PNL", money(unrealized)},
                    {"REALIZED_PNL", money(0)}, {"TOTAL_RETURN_PERCENT", (cost == 0 ? "0.00" : money(unrealized * 100 / cost)) + "%"},
                    {"HIDDEN", Boolean.toString("hidden".equals(slice[9]))}, {"TAX_LOTS", "true"}};
            json.append(json.length() == 0 ? "[" : ",").append('{');
            for (String[] field : fields) {
                json.append(field == fields[0] ? "" : ",").append('"').append(field[0]).append("\":\"").append(field[1]).append('"');
            }
            json.append('}');
        }
        return json.length() == 0 ? null : json.append(']').toString();
    }

    /**
     * The account's totals in its base currency (USD): net liquidation (cash and market value),
     * market value, daily P&L against the prior closes and its percent of the prior value, and
     * unrealized P&L.
     */
    public synchronized Map<String, String> totals(String account) {
        double cash = 0;
        double value = 0;
        double daily = 0;
        double unrealized = 0;
        for (String[] row : rows(account, "cash")) {
            cash += Double.parseDouble(row[6]) * rate(row[4]);
        }
        for (String[] row : rows(account, "position")) {
            double quantity = Double.parseDouble(row[5]) * rate(row[4]);
            double price = m_prices.get(row[2]);
            value += quantity * price;
            daily += quantity * (price - m_closes.get(row[2]));
            unrealized += quantity * (price - Double.parseDouble(row[6]));
        }
        Map<String, String> totals = new LinkedHashMap<>();
        totals.put("NET_LIQUIDATION", money(cash + value));
        totals.put("MARKET_VALUE", money(value));
        totals.put("DAILY_PNL", money(daily));
        double prior = cash + value - daily;
        totals.put("DAILY_PNL_PERC", prior == 0 ? "0.00%" : money(daily * 100 / prior) + "%");
        totals.put("UNREALIZED_PNL", money(unrealized));
        return totals;
    }

    /**
     * The account's positions and cash balances as rows of fields; in base currency (USD) when
     * asked, at the file's exchange rates.
     */
    public synchronized List<Map<String, String>> positions(String account, boolean inBaseCurrency) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] row : rows(account, "position")) {
            double quantity = Double.parseDouble(row[5]);
            double price = m_prices.get(row[2]);
            double rate = inBaseCurrency ? rate(row[4]) : 1;
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("CONID", m_instruments.containsKey(row[2]) ? row[2] + "@" + m_instruments.get(row[2])[2] : row[2]);
            fields.put("SYMBOL", row[3]);
            fields.put("SEC_TYPE", "STK");
            fields.put("CURRENCY", inBaseCurrency ? "USD" : row[4]);
            fields.put("POSITION", row[5]);
            fields.put("LAST_PRICE", money(price));
            fields.put("LAST_SIZE", Integer.toString(m_sizes.get(row[2])));
            fields.put("MARKET_VALUE", money(quantity * price * rate));
            fields.put("UNREALIZED_PNL", money(quantity * (price - Double.parseDouble(row[6])) * rate));
            rows.add(fields);
        }
        for (String[] row : rows(account, "cash")) {
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("CONID", "");
            fields.put("SYMBOL", row[3]);
            fields.put("SEC_TYPE", "CASH");
            fields.put("CURRENCY", row[4]);
            fields.put("BASE_CURRENCY", Boolean.toString("USD".equals(row[4])));
            fields.put("MARKET_VALUE", money(Double.parseDouble(row[6]) * (inBaseCurrency ? rate(row[4]) : 1)));
            rows.add(fields);
        }
        return rows;
    }

    /**
     * As positions; without forex, the cash balances in other currencies than the base (the
     * account's forex positions) are left out.
     */
    public List<Map<String, String>> positions(String account, boolean inBaseCurrency, boolean forex) {
        List<Map<String, String>> rows = positions(account, inBaseCurrency);
        rows.removeIf(row -> !forex && "false".equals(row.get("BASE_CURRENCY")));
        return rows;
    }

    double rate(String currency) {
        return "USD".equals(currency) ? 1 : m_fxRates.getOrDefault(currency, 1.0);
    }

    /**
     * The account's orders, oldest first.
     */
    public synchronized List<Map<String, String>> orders(String account) {
        return orders(account, "order");
    }

    /**
     * The account's rows of the kind as orders, oldest first: "order", or "recurring", the orders
     * of its recurring investments.
     */
    public synchronized List<Map<String, String>> orders(String account, String kind) {
        List<Map<String, String>> orders = new ArrayList<>();
        for (String[] row : rows(account, kind)) {
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("ORDER_ID", Integer.toString(orders.size() + 1));
            fields.put("CONID", row[2]);
            fields.put("SYMBOL", row[3]);
            fields.put("SIDE", row[8].substring(0, 1));
            fields.put("SIDE_NAME", row[8].charAt(0) + row[8].substring(1).toLowerCase(Locale.US));
            fields.put("QUANTITY", row[5]);
            fields.put("PRICE", row[6]);
            fields.put("STATUS", row[9]);
            fields.put("SEC_TYPE", "S");
            fields.put("ORDER_TYPE", row[7].isEmpty() ? "LMT" : row[7]);
            fields.put("TIF", "DAY");
            fields.put("CURRENCY", row[4]);
            boolean filled = "Filled".equals(row[9]);
            fields.put("FILLED", filled ? row[5] : "0");
            fields.put("LAST_FILL_PRICE", filled ? row[6] : "");
            fields.put("TIME", m_orderTimes.format(new java.util.Date(m_placed.get(row))));
            orders.add(fields);
        }
        return orders;
    }

    /**
     * The account's trades: its filled orders, oldest first.
     */
    public synchronized List<Map<String, String>> trades(String account) {
        List<Map<String, String>> trades = new ArrayList<>();
        for (Map<String, String> order : orders(account)) {
            if ("Filled".equals(order.get("STATUS"))) {
                trades.add(order);
            }
        }
        return trades;
    }

    /**
     * The account's orders that still work.
     */
    public synchronized int workingOrders(String account) {
        int count = 0;
        for (String[] row : rows(account, "order")) {
            if (row[9].equals("Submitted") || row[9].equals("PreSubmitted") || row[9].equals("PendingSubmit")) {
                count++;
            }
        }
        return count;
    }

    /**
     * The account's options in the money at the current prices: calls struck below their
     * underlying's price, puts above it; -1 when the account holds no options.
     */
    public synchronized int itmOptions(String account) {
        List<String[]> options = rows(account, "option");
        int count = 0;
        for (String[] option : options) {
            if (inTheMoney(option)) {
                count++;
            }
        }
        return options.isEmpty() ? -1 : count;
    }

    private boolean inTheMoney(String[] option) {
        for (String[] position : m_rows) {
            if ("position".equals(position[0]) && position[3].equals(option[3])) {
                double strike = Double.parseDouble(option[6]);
                double price = m_prices.get(position[2]);
                return "C".equals(option[8]) ? price > strike : price < strike;
            }
        }
        return false;
    }

    /**
     * The account's options: the conid, the underlying's symbol, the right (C or P), the strike,
     * the size and whether it is in the money at the current prices.
     */
    public synchronized List<Map<String, String>> optionRows(String account) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] option : rows(account, "option")) {
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("CONID", option[2]);
            fields.put("SYMBOL", option[3]);
            fields.put("RIGHT", option[8]);
            fields.put("STRIKE", option[6]);
            fields.put("POSITION", option[5]);
            fields.put("ITM", Boolean.toString(inTheMoney(option)));
            rows.add(fields);
        }
        return rows;
    }

    /**
     * How many options the account holds.
     */
    public synchronized int options(String account) {
        return rows(account, "option").size();
    }

    /**
     * "1" while the account waits for its first deposit: it holds no cash, position or option;
     * else "0".
     */
    public synchronized String funding(String account) {
        return rows(account, "cash").isEmpty() && rows(account, "position").isEmpty() && rows(account, "option").isEmpty() ? "1" : "0";
    }

    /**
     * The account's recurring investments, by symbol.
     */
    public synchronized List<String> recurring(String account) {
        List<String> symbols = new ArrayList<>();
        for (String[] row : rows(account, "recurring")) {
            symbols.add(row[3]);
        }
        return symbols;
    }

    /**
     * The account's recurring investments whose next order waits.
     */
    public synchronized int pendingRecurring(String account) {
        int count = 0;
        for (String[] row : rows(account, "recurring")) {
            if ("Pending".equals(row[9])) {
                count++;
            }
        }
        return count;
    }

    /**
     * An instrument with a price: a position's or one of the instruments file.
     */
    synchronized boolean knows(String conid) {
        return conid != null && m_prices.containsKey(conid) && symbol(conid) != null;
    }

    synchronized String symbol(String conid) {
        return m_instruments.containsKey(conid) ? m_instruments.get(conid)[1] : field(conid, 3);
    }

    synchronized String currency(String conid) {
        return m_instruments.containsKey(conid) ? m_instruments.get(conid)[5] : field(conid, 4);
    }

    private String field(String conid, int column) {
        for (String[] row : m_rows) {
            if ("position".equals(row[0]) && row[2].equals(conid)) {
                return row[column];
            }
        }
        return null;
    }

    synchronized void addRow(String[] row) {
        m_rows.add(row);
        m_placed.put(row, System.currentTimeMillis());
    }

    synchronized void removeRow(String[] row) {
        m_rows.remove(row);
    }

    synchronized List<String[]> rows(String account, String kind) {
        List<String[]> rows = new ArrayList<>();
        for (String[] row : m_rows) {
            if (row[0].equals(kind) && row[1].equals(account)) {
                rows.add(row);
            }
        }
        return rows;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
