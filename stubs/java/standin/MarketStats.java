package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The day's and the year's ranges and the fundamentals of the instruments of market-stats.csv, as
 * the contract details' market data sections ask for them: today's high and low follow the prices
 * the server streams, the 52-week band takes in today's, and market cap, P/E and dividend yield are
 * at the current price.
 */
public class MarketStats {
    private static final Map<String, String> FIELDS = new HashMap<>();

    static {
        String[][] fields = {{"7773", "AVERAGE_VOLUME"}, {"7765", "BID"}, {"7767", "ASK"}, {"7781", "HIGH"}, {"7782", "LOW"},
                {"7783", "OPEN"}, {"7784", "CLOSE"}, {"7785", "HIGH_52_WEEKS"}, {"7786", "LOW_52_WEEKS"}, {"7787", "MARKET_CAP"},
                {"7788", "HISTORICAL_VOLATILITY"}, {"7789", "IMPLIED_VOLATILITY"}, {"7790", "EPS"}, {"7791", "PE_RATIO"},
                {"7792", "DIVIDEND_YIELD"}, {"7793", "DIVIDEND_AMOUNT"}, {"7795", "CHANGE_PERCENT"}, {"7797", "MARK_PRICE"}};
        for (String[] field : fields) {
            FIELDS.put(field[0], field[1]);
        }
    }

    /**
     * The fields of an option's row, by their codes, and their columns in options.csv.
     */
    private static final Map<String, String> OPTION_FIELDS = Map.of("55", "SYMBOL", "7708", "UNDERLYING_CONID", "7704", "CONTRACT_DESCRIPTION",
            "31", "LAST_PRICE", "7701", "SEC_TYPE");
    private static final Map<String, Integer> OPTION_COLUMNS = Map.of("SYMBOL", 1, "UNDERLYING_CONID", 2, "CONTRACT_DESCRIPTION", 3,
            "LAST_PRICE", 4, "SEC_TYPE", 5);

    private final Portfolios m_portfolios;
    private final Map<String, String[]> m_stats = new HashMap<>();
    private final Map<String, double[]> m_ranges = new HashMap<>();
    private final Map<String, String[]> m_options = new HashMap<>();
    private final Map<String, String[]> m_combos = new HashMap<>();

    public MarketStats(Path file, Portfolios portfolios) throws IOException {
        m_portfolios = portfolios;
        read(file.resolveSibling("options.csv"), m_options);
        read(file.resolveSibling("combos.csv"), m_combos);
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (!line.startsWith("#") && !line.isBlank()) {
                    String[] row = line.split(",");
                    m_stats.put(row[0], row);
                    m_ranges.put(row[0], new double[] {Double.parseDouble(row[2]), Double.parseDouble(row[3])});
                }
            }
        }
    }

    private static void read(Path file, Map<String, String[]> rows) throws IOException {
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (!line.startsWith("#") && !line.isBlank()) {
                    String[] row = line.split(",");
                    rows.put(row[0], row);
                }
            }
        }
    }

    /**
     * Adds to the market data rows the fields of the codes asked for that this class knows, and a
     * row for each option of options.csv asked for (its symbol, type, description, last price and
     * underlying) and for each combo of combos.csv (its symbol, description, legs and mark price).
     */
    public synchronized List<Map<String, String>> addTo(List<Map<String, String>> rows, String[] conidExs, String[] codes) {
        for (String conidEx : conidExs) {
            String[] option = m_options.get(conidEx.split("@")[0]);
            if (option != null) {
                Map<String, String> row = new java.util.LinkedHashMap<>();
                row.put("CONIDEX", conidEx);
                for (String code : codes) {
                    String name = OPTION_FIELDS.get(code);
                    if (name != null) {
                        row.put(name, option[OPTION_COLUMNS.get(name)]);
                    }
                }
                rows.add(row);
            }
            String[] combo = m_combos.get(conidEx.split("@")[0]);
            if (combo != null) {
                rows.add(comboRow(conidEx, combo, codes));
            }
        }
        for (Map<String, String> row : rows) {
            String conid = row.get("CONIDEX").split("@")[0];
            String[] stats = m_stats.get(conid);
            if (stats == null) {
                continue;
            }
            double price = m_portfolios.price(conid);
            double[] range = m_ranges.get(conid);
            range[0] = Math.max(range[0], price);
            range[1] = Math.min(range[1], price);
            for (String code : codes) {
                String name = FIELDS.get(code);
                String value = name == null ? null : field(name, stats, price, range);
                if (value != null) {
                    row.put(name, value);
                }
            }
        }
        return rows;
    }

    /**
     * The combos of combos.csv that close a side of the account's options on the underlying: those
     * whose legs are all options of options.csv on it of one right that the account holds; a JSON
     * object of their conids with exchange, "CLSC" for the calls, "CLSP" for the puts; null for none.
     * It reads only the files' rows, so it takes no lock of its own: Portfolios calls it under its
     * lock, while addTo holds this one and asks Portfolios.
     */
    public String closeSides(String underlying, String account) {
        java.util.Set<String> held = new java.util.HashSet<>();
        for (String[] option : m_portfolios.rows(account == null ? "" : account, "option")) {
            held.add(option[2]);
        }
        Map<String, String> sides = new java.util.TreeMap<>();
        for (String[] combo : m_combos.values()) {
            String right = null;
            boolean closes = true;
            for (String leg : combo[3].split(";")) {
                String[] option = m_options.get(leg.split(":")[0]);
                String legRight = option == null ? null : option[3].endsWith(" Call") ? "CLSC" : option[3].endsWith(" Put") ? "CLSP" : null;
                if (legRight == null || !option[2].equals(underlying) || !held.contains(option[0]) || (right != null && !right.equals(legRight))) {
                    closes = false;
                    break;
                }
                right = legRight;
            }
            if (closes && right != null) {
                sides.put(right, combo[0] + "@SMART");
            }
        }
        List<String> entries = new java.util.ArrayList<>();
        sides.forEach((right, conidEx) -> entries.add("\"" + right + "\":\"" + conidEx + "\""));
        return sides.isEmpty() ? null : "{" + String.join(",", entries) + "}";
    }

    /**
     * The legs of a combo of combos.csv, their ratios by conid in the file's order; null for
     * another instrument. Like closeSides, it reads only the files' rows.
     */
    public Map<String, Integer> legs(String conid) {
        String[] combo = conid == null ? null : m_combos.get(conid);
        if (combo == null) {
            return null;
        }
        Map<String, Integer> legs = new java.util.LinkedHashMap<>();
        for (String leg : combo[3].split(";")) {
            String[] conidRatio = leg.split(":");
            legs.put(conidRatio[0], Integer.parseInt(conidRatio[1]));
        }
        return legs;
    }

    public String comboSymbol(String conid) {
        return m_combos.get(conid)[1];
    }

    /**
     * A leg's price: an option's last price of options.csv, else the instrument's current price.
     */
    public double legPrice(String conid) {
        String[] option = m_options.get(conid);
        return option != null ? Double.parseDouble(option[4]) : m_portfolios.price(conid);
    }

    /**
     * A combo's mark price: its legs' prices by their ratios.
     */
    public double mark(String conid) {
        double mark = 0;
        for (Map.Entry<String, Integer> leg : legs(conid).entrySet()) {
            mark += leg.getValue() * legPrice(leg.getKey());
        }
        return mark;
    }

    /**
     * A new holding of an option of options.csv, as portfolio.csv writes it: its underlying's
     * symbol, the strike and the right of its description; null for another instrument.
     */
    public String[] optionRow(String account, String conid) {
        String[] option = m_options.get(conid);
        if (option == null) {
            return null;
        }
        String[] words = option[3].split(" ");
        return new String[]{"option", account, conid, option[1], "USD", "0", words[words.length - 2], "", words[words.length - 1].substring(0, 1), ""};
    }

    /**
     * A combo's row: its legs' conids, and the mark price of the legs' prices by their ratios.
     */
    private Map<String, String> comboRow(String conidEx, String[] combo, String[] codes) {
        Map<String, String> row = new java.util.LinkedHashMap<>();
        row.put("CONIDEX", conidEx);
        List<String> conids = new java.util.ArrayList<>(legs(combo[0]).keySet());
        double mark = mark(combo[0]);
        for (String code : codes) {
            switch (code) {
                case "55":
                    row.put("SYMBOL", combo[1]);
                    break;
                case "7701":
                    row.put("SEC_TYPE", "BAG");
                    break;
                case "7704":
                    row.put("CONTRACT_DESCRIPTION", combo[2]);
                    break;
                case "7797":
                    row.put("MARK_PRICE", money(mark));
                    break;
                case "7799":
                    row.put("conids", String.join(",", conids));
                    break;
                default:
                    break;
            }
        }
        return row;
    }

    private String field(String name, String[] stats, double price, double[] range) {
        double eps = Double.parseDouble(stats[8]);
        double dividend = Double.parseDouble(stats[9]);
        switch (name) {
            case "AVERAGE_VOLUME":
                return stats[6];
            case "BID":
                return money(price - 0.01);
            case "ASK":
                return money(price + 0.01);
            case "HIGH":
                return money(range[0]);
            case "LOW":
                return money(range[1]);
            case "OPEN":
                return stats[1];
            case "CLOSE":
                return money(m_portfolios.close(stats[0]));
            case "HIGH_52_WEEKS":
                return money(Math.max(range[0], Double.parseDouble(stats[4])));
            case "LOW_52_WEEKS":
                return money(Math.min(range[1], Double.parseDouble(stats[5])));
            case "MARKET_CAP":
                return String.format(java.util.Locale.US, "%.1fB", Double.parseDouble(stats[7]) * price / 1e9);
            case "HISTORICAL_VOLATILITY":
                return stats[10] + "%";
            case "IMPLIED_VOLATILITY":
                return stats[11] + "%";
            case "EPS":
                return stats[8];
            case "PE_RATIO":
                return eps > 0 ? String.format(java.util.Locale.US, "%.1f", price / eps) : null;
            case "DIVIDEND_YIELD":
                return dividend > 0 ? String.format(java.util.Locale.US, "%.2f%%", dividend / price * 100) : null;
            case "DIVIDEND_AMOUNT":
                return dividend > 0 ? money(dividend) : null;
            case "MARK_PRICE":
                return money(price);
            case "CHANGE_PERCENT":
                double close = m_portfolios.close(stats[0]);
                return String.format(java.util.Locale.US, "%.2f%%", (price - close) / close * 100);
            default:
                return null;
        }
    }

    private static String money(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }
}
