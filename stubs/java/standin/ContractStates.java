/*
 * Part of the stand-in trading server (see TradingServer): the trading states of contracts that do
 * not trade freely, from its data file (stubs/server/contract-states.csv). Not the broker's server.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A contract of the file streams its state (CONTRACT_STATE, field 7707) in place of "active", and
 * with it the session's account's position in it (POSITION, field 7798; "0" with none held).
 */
public class ContractStates {
    private final Map<String, String> m_states = new LinkedHashMap<>();
    private final Portfolios m_portfolios;

    public ContractStates(Path file, Portfolios portfolios) throws IOException {
        m_portfolios = portfolios;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] row = line.split(",", -1);
            if (!line.startsWith("#") && row.length == 2) {
                m_states.put(row[0], row[1]);
            }
        }
    }

    public List<Map<String, String>> addTo(List<Map<String, String>> rows, String account, String[] codes) {
        List<String> fields = java.util.Arrays.asList(codes);
        for (Map<String, String> row : rows) {
            String conid = row.get("CONIDEX").split("@")[0];
            String state = m_states.get(conid);
            if (state == null) {
                continue;
            }
            if (fields.contains("7707")) {
                row.put("CONTRACT_STATE", state);
            }
            if (fields.contains("7798")) {
                double position = 0;
                for (String[] held : m_portfolios.rows(account == null ? "" : account, "position")) {
                    if (held[2].equals(conid)) {
                        position += Double.parseDouble(held[5]);
                    }
                }
                row.put("POSITION", position == Math.rint(position) ? Long.toString((long) position) : Double.toString(position));
            }
        }
        return rows;
    }
}
