/*
 * Sends one record request for a conid, with the fields that the MarketDataRequest encodes, and
 * hands the reply's data to the callback as a new Record. Each call to load sends a new request;
 * nothing is cached or streamed.
 */
package records;

import java.util.LinkedHashMap;
import java.util.Map;

import control.AppContext;
import control.Record;
import marketdata.MarketDataRequest;

/**
 * Asks the server once for a contract's record.
 */
public class RecordLoader {
    public interface Callback {
        void onRecord(Record record);
    }

    private final MarketDataRequest m_request;

    public RecordLoader(MarketDataRequest request) {
        m_request = request;
    }

    public void load(String conid, Callback callback) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "record");
        request.put("conid", conid);
        request.put("fields", m_request.encode());
        AppContext.instance().sendRequest(request, response -> callback.onRecord(new Record(response.data())));
    }
}
