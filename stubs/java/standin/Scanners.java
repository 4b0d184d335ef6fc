/*
 * Part of the stand-in trading server (see TradingServer): the market scanners of its data file
 * (stubs/server/scanners.csv), run over the instruments of stubs/server/instruments.csv at their
 * current prices and volumes. Not the broker's server.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class Scanners {
    private final List<String[]> m_scanners = new ArrayList<>();
    private final Map<String, String[]> m_instruments = new LinkedHashMap<>();
    private final Portfolios m_portfolios;

    public Scanners(Path file, Portfolios portfolios) throws IOException {
        m_portfolios = portfolios;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] row = line.split(",", -1);
            if (!line.startsWith("#") && row.length == 6) {
                m_scanners.add(row);
            }
        }
        for (String line : Files.readAllLines(file.resolveSibling("instruments.csv"), StandardCharsets.UTF_8)) {
            String[] row = line.split(",", -1);
            if (!line.startsWith("#") && row.length == 9) {
                m_instruments.put(row[0], row);
            }
        }
    }

    /**
     * The scanners of an owner (empty: the server's own), a row each with its code and title.
     */
    public List<Map<String, String>> scanners(String owner) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] scanner : m_scanners) {
            if (scanner[0].equals(owner)) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("CODE", scanner[1]);
                row.put("TITLE", scanner[2]);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The instruments of the scanner's security type and of the chosen filter options, ranked by
     * the scanner's measure; null for an unknown scanner.
     */
    private List<String> run(String scanCode, List<String> optionIds) {
        String[] scanner = m_scanners.stream().filter(s -> s[1].equals(scanCode)).findFirst().orElse(null);
        if (scanner == null) {
            return null;
        }
        List<String> conids = new ArrayList<>();
        for (String[] instrument : m_instruments.values()) {
            if ((scanner[5].isEmpty() || scanner[5].equals(instrument[4])) && matches(instrument, optionIds)) {
                conids.add(instrument[0]);
            }
        }
        Comparator<String> measure;
        if ("VOLUME".equals(scanner[3])) {
            List<String> byVolume = new ArrayList<>();
            m_portfolios.popular(m_instruments.size()).forEach(row -> byVolume.add(row.get("CONID").split("@")[0]));
            measure = Comparator.comparingInt(conid -> -byVolume.indexOf(conid));
        } else {
            Map<String, Double> values = new LinkedHashMap<>();
            boolean change = "CHANGE".equals(scanner[3]);
            for (Map<String, String> row : m_portfolios.marketData(conids.toArray(new String[0]), new String[]{change ? "7711" : "31"})) {
                String conid = row.get("CONIDEX");
                double value = Double.parseDouble(row.get(change ? "CHANGE" : "LAST_PRICE"));
                // a change ranks as a percent of the prior close
                values.put(conid, change ? value / (m_portfolios.price(conid) - value) : value);
            }
            measure = Comparator.comparingDouble(values::get);
        }
        conids.sort("desc".equals(scanner[4]) ? measure.reversed() : measure);
        return conids;
    }

    /**
     * Rows of the scanner's instruments, their conids with their exchanges; null for an unknown
     * scanner.
     */
    public List<Map<String, String>> results(String scanCode) {
        List<String> conids = run(scanCode, List.of());
        if (conids == null) {
            return null;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (String conid : conids) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("CONID", conid + "@" + m_instruments.get(conid)[2]);
            rows.add(row);
        }
        return rows;
    }

    /**
     * The filters of the instruments of a security type, as a JSON array: the listing exchanges
     * and the currencies they have, an option each.
     */
    public String filters(String secType) {
        StringBuilder json = new StringBuilder("[");
        String[][] filters = {{"Exchange", "exchange", "3"}, {"Currency", "currency", "5"}};
        for (String[] filter : filters) {
            TreeSet<String> values = new TreeSet<>();
            m_instruments.values().stream().filter(i -> i[4].equals(secType)).forEach(i -> values.add(i[Integer.parseInt(filter[2])]));
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("{\"name\":\"").append(filter[0]).append("\",\"multiple\":true,\"options\":[");
            String separator = "";
            for (String value : values) {
                json.append(separator).append("{\"id\":\"").append(filter[1]).append(':').append(value)
                        .append("\",\"name\":\"").append(value).append("\"}");
                separator = ",";
            }
            json.append("]}");
        }
        return json.append(']').toString();
    }

    /**
     * The scanner's instruments of the chosen options (filter:value ids, joined by commas), as a
     * JSON array of their conids; null for an unknown scanner.
     */
    public String instruments(String scanCode, String optionIds) {
        List<String> conids = run(scanCode, optionIds == null || optionIds.isEmpty() ? List.of() : Arrays.asList(optionIds.split(",")));
        if (conids == null) {
            return null;
        }
        StringBuilder json = new StringBuilder("[");
        for (String conid : conids) {
            json.append(json.length() > 1 ? "," : "").append("{\"conid\":").append(conid).append('}');
        }
        return json.append(']').toString();
    }

    /**
     * Within a filter any chosen option matches; the instrument must match each filter chosen.
     */
    private static boolean matches(String[] instrument, List<String> optionIds) {
        Map<String, Boolean> byFilter = new LinkedHashMap<>();
        for (String id : optionIds) {
            String[] option = id.split(":", 2);
            String value = "exchange".equals(option[0]) ? instrument[3] : "currency".equals(option[0]) ? instrument[5] : null;
            byFilter.merge(option[0], option.length == 2 && option[1].equals(value), Boolean::logicalOr);
        }
        return !byFilter.containsValue(false);
    }
}
