/*
 * Part of the stand-in trading server (see TradingServer): the contract search over the
 * instruments and options of the data files it ships (stubs/server/instruments.csv,
 * stubs/server/options.csv). Not the broker's server.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers a search text with the contracts whose symbol starts with it or whose company name (an
 * option's description) holds it, case aside, of the security types asked for (any without them):
 * a row each with its conid and exchange, symbol, name and security type.
 */
public class ContractSearch {
    /**
     * Each contract: conid@exchange, symbol, name, security type.
     */
    private final List<String[]> m_contracts = new ArrayList<>();

    public ContractSearch(Path instruments) throws IOException {
        for (String line : Files.readAllLines(instruments, StandardCharsets.UTF_8)) {
            String[] row = line.split(",", -1);
            if (!line.startsWith("#") && row.length == 9) {
                m_contracts.add(new String[] {row[0] + "@" + row[2], row[1], row[6], row[4]});
            }
        }
        Path options = instruments.resolveSibling("options.csv");
        for (String line : Files.exists(options) ? Files.readAllLines(options, StandardCharsets.UTF_8) : List.<String>of()) {
            String[] row = line.split(",", -1);
            if (!line.startsWith("#") && row.length == 6) {
                m_contracts.add(new String[] {row[0] + "@SMART", row[1], row[3], row[5]});
            }
        }
    }

    public Map<String, String> reply(Map<String, String> request) {
        String text = request.getOrDefault("text", "").trim().toUpperCase(Locale.US);
        if (text.isEmpty()) {
            return TradingServer.error("Nothing to search for.");
        }
        String secTypes = request.getOrDefault("secTypes", "");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] contract : m_contracts) {
            if ((secTypes.isEmpty() || Arrays.asList(secTypes.split(",")).contains(contract[3]))
                    && (contract[1].toUpperCase(Locale.US).startsWith(text) || contract[2].toUpperCase(Locale.US).contains(text))) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("CONIDEX", contract[0]);
                row.put("SYMBOL", contract[1]);
                row.put("COMPANY_NAME", contract[2]);
                row.put("SEC_TYPE", contract[3]);
                rows.add(row);
            }
        }
        return TradingServer.rows(rows);
    }
}
