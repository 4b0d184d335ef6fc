/*
 * Part of the stand-in trading server (see TradingServer): the quote pages' requests, computed
 * from the instruments and prices that Portfolios keeps and from the market data subscriptions
 * of the data file it ships (stubs/server/marketdata.csv). Not the broker's server.
 */
package standin;

import static standin.TradingServer.field;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the exchanges whose market data a user has no subscription for, the instrument types
 * the scanners rank, and a scanner's run: the instruments of the types asked for, ranked by the
 * scan code (by volume, or by the percent change against the prior close, or as the scanner of
 * that code in the scanners' file ranks them).
 */
public class Quotes {
    private static final String[] FIELDS = {"7701", "7702", "7711", "31", "7762"};

    private final Portfolios m_portfolios;
    private final Scanners m_scanners;
    private final Map<String, List<String>> m_subscriptions = new HashMap<>();

    public Quotes(Portfolios portfolios, Scanners scanners, Path file) throws IOException {
        m_portfolios = portfolios;
        m_scanners = scanners;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] row = line.split(",", -1);
            if (!line.startsWith("#") && row.length == 2) {
                m_subscriptions.put(row[0], Arrays.asList(row[1].split(";")));
            }
        }
    }

    public boolean handles(String type) {
        return "marketDataPermissions".equals(type) || "scannerInstrumentTypes".equals(type) || "scannerQuotes".equals(type);
    }

    /**
     * @param user the session's user, a row of the users file, or null.
     */
    public Map<String, String> reply(String[] user, Map<String, String> request) {
        if (user == null) {
            return field("text", "Not logged in.");
        }
        String type = request.get("type");
        List<Map<String, String>> instruments = instruments();
        if ("marketDataPermissions".equals(type)) {
            List<String> subscribed = m_subscriptions.getOrDefault(user[0], new ArrayList<>());
            Set<String> unpermitted = new LinkedHashSet<>();
            for (Map<String, String> instrument : instruments) {
                if (!subscribed.contains(instrument.get("EXCHANGE"))) {
                    unpermitted.add(instrument.get("EXCHANGE"));
                }
            }
            return field("unpermitted", String.join(",", unpermitted));
        }
        if ("scannerInstrumentTypes".equals(type)) {
            Set<String> types = new LinkedHashSet<>();
            for (Map<String, String> instrument : instruments) {
                types.add(instrument.get("SEC_TYPE"));
            }
            return field("instruments", String.join(",", types));
        }
        Comparator<Map<String, String>> ranking;
        String scanCode = request.get("scanCode");
        if ("MOST_ACTIVE".equals(scanCode)) {
            ranking = Comparator.comparingDouble(instrument -> -Double.parseDouble(instrument.get("VOLUME")));
        } else if ("TOP_PERC_GAIN".equals(scanCode)) {
            ranking = Comparator.comparingDouble(instrument -> -percentChange(instrument));
        } else if ("TOP_PERC_LOSE".equals(scanCode)) {
            ranking = Comparator.comparingDouble(Quotes::percentChange);
        } else if (m_scanners.results(scanCode) != null) {
            // a scanner of the scanners' file, kept as a page: its instruments as it ranks them
            List<String> ranked = new ArrayList<>();
            m_scanners.results(scanCode).forEach(row -> ranked.add(row.get("CONID")));
            instruments.removeIf(instrument -> !ranked.contains(instrument.get("CONIDEX")));
            ranking = Comparator.comparingInt(instrument -> ranked.indexOf(instrument.get("CONIDEX")));
        } else {
            return field("text", "No scanner " + scanCode + ".");
        }
        List<String> types = Arrays.asList(String.valueOf(request.get("instruments")).split(","));
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> instrument : instruments) {
            if (types.contains(instrument.get("SEC_TYPE"))) {
                found.add(instrument);
            }
        }
        found.sort(ranking);
        Map<String, String> reply = field("rowCount", Integer.toString(found.size()));
        for (int i = 0; i < found.size(); i++) {
            reply.put("row." + i + ".CONID", found.get(i).get("CONIDEX"));
        }
        return reply;
    }

    /**
     * Every instrument of the server, with its type, exchange, price, change and volume.
     */
    private List<Map<String, String>> instruments() {
        List<String> conids = new ArrayList<>();
        for (Map<String, String> instrument : m_portfolios.popular(Integer.MAX_VALUE)) {
            conids.add(instrument.get("CONID"));
        }
        return m_portfolios.marketData(conids.toArray(new String[0]), FIELDS);
    }

    private static double percentChange(Map<String, String> instrument) {
        double change = Double.parseDouble(instrument.get("CHANGE"));
        return change / (Double.parseDouble(instrument.get("LAST_PRICE")) - change);
    }

}
