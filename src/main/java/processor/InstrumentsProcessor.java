/*
 * Handles a scanner instruments response through its "instruments" field. When the field is
 * present, it is parsed as a JSONArray for onSuccess; otherwise onFailure gets the response's
 * "text".
 */
package processor;

import org.json.JSONArray;
import org.json.JSONException;

import handlers.ResponseHandler;
import message.ResponseMessage;

/**
 * Reads the server's answer to a scanner instruments request: the instruments as a JSON array, or
 * the failure's text.
 */
public class InstrumentsProcessor implements ResponseHandler {
    private final ScannerInstrumentCallback m_callback;

    public InstrumentsProcessor(ScannerInstrumentCallback callback) {
        m_callback = callback;
    }

    @Override
    public void onResponse(ResponseMessage response) {
        String instruments = response.data().get("instruments");
        try {
            // Without the field, the request failed; the reason passed on is "text", or null when
            // that field is also absent.
            if (instruments == null) {
                m_callback.onFailure(response.data().get("text"));
            } else {
                m_callback.onSuccess(new JSONArray(instruments));
            }
        } catch (JSONException e) {
            // Text that does not parse as a JSON array is reported through onFailure with the
            // parser's message in place of a result.
            m_callback.onFailure(e.getMessage());
        }
    }

    /**
     * The receiver of the result: each response calls either onFailure or onSuccess.
     */
    public interface ScannerInstrumentCallback {
        void onFailure(String reason);

        void onSuccess(JSONArray instruments);
    }
}
