package control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A contract's market data record: its fields as the server sent them.
 */
public class Record {
    private final Map<String, String> m_fields;

    public Record(Map<String, String> fields) {
        m_fields = fields;
    }

    public String getLastPrice() {
        return field("LAST_PRICE");
    }

    public String getLastSize() {
        return field("LAST_SIZE");
    }

    public String getUnrealizedPnl() {
        return field("UNREALIZED_PNL");
    }

    /**
     * The change against the prior close, as the server formats it: signed or not.
     */
    public String getChange() {
        return field("CHANGE");
    }

    /**
     * The contract's trading status code; empty while none came.
     */
    public String statusInfo() {
        return field("STATUS_INFO");
    }

    /**
     * How many decimals the contract's prices show.
     */
    public String priceRenderingHint() {
        return field("PRICE_DECIMALS");
    }

    public String field(String name) {
        return m_fields.get(name);
    }

    /**
     * The conids of the record's "conids" field, joined by commas there.
     */
    public List<String> getConids() {
        String conids = m_fields.get("conids");
        return conids == null || conids.isEmpty() ? new ArrayList<>() : Arrays.asList(conids.split(","));
    }
}
