package d5;

import java.util.ArrayList;
import java.util.Map;

/**
 * The server's most active instruments, most traded first.
 */
public class PopularInstruments {
    private final ArrayList<Instrument> m_instruments = new ArrayList<>();

    /**
     * @param data the answer's rows: "rowCount" rows, whose fields are "row.N.FIELD".
     */
    public PopularInstruments(Map<String, String> data) {
        int count = Integer.parseInt(data.getOrDefault("rowCount", "0"));
        for (int i = 0; i < count; i++) {
            m_instruments.add(new Instrument(data.get("row." + i + ".CONID")));
        }
    }

    public ArrayList<Instrument> instruments() {
        return m_instruments;
    }

    public static class Instrument {
        private final String m_conid;

        Instrument(String conid) {
            m_conid = conid;
        }

        /**
         * The contract id with its exchange, "265598@SMART".
         */
        public String conid() {
            return m_conid;
        }
    }
}
