/*
 * Builds the request for the server's most active instruments and turns the answer into one
 * callback. message gives the map to send, and onResponse reports either the error text or the
 * parsed instrument list.
 */
package d5;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import handlers.ResponseHandler;
import message.ResponseMessage;

/**
 * Asks the server once for its most active instruments.
 */
public class PopularInstrumentsRequest implements ResponseHandler {
    /**
     * The length of the most active list.
     */
    private static final int COUNT = 10;

    private final Callback m_callback;

    public PopularInstrumentsRequest(Callback callback) {
        m_callback = callback;
    }

    public Map<String, String> message() {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "popularInstruments");
        request.put("count", Integer.toString(COUNT));
        return request;
    }

    @Override
    public void onResponse(ResponseMessage response) {
        Map<String, String> data = response.data();
        // An answer carrying "text" is a failure; otherwise its rows are parsed, and a missing
        // rowCount gives an empty list.
        if (data.containsKey("text")) {
            m_callback.onInstrumentsFailed(data.get("text"));
        } else {
            m_callback.onInstrumentsReceived(new PopularInstruments(data).instruments());
        }
    }

    public interface Callback {
        void onInstrumentsReceived(ArrayList<PopularInstruments.Instrument> instruments);

        void onInstrumentsFailed(String error);
    }
}
