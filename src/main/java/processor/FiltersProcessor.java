/*
 * Handles a scanner filters response by reading its "filters" field. When the field is present, it
 * is parsed as a JSONArray and passed to onSuccess; otherwise the response's "text" goes to
 * onFailure.
 */
package processor;

import org.json.JSONArray;
import org.json.JSONException;

import handlers.ResponseHandler;
import message.ResponseMessage;

/**
 * Reads the server's answer to a scanner filters request: the filters as a JSON array, or the
 * failure's text.
 */
public class FiltersProcessor implements ResponseHandler {
    private final ScannerFilterCallback m_callback;

    public FiltersProcessor(ScannerFilterCallback callback) {
        m_callback = callback;
    }

    @Override
    public void onResponse(ResponseMessage response) {
        String filters = response.data().get("filters");
        try {
            // A missing field counts as failure; onFailure gets "text", which is null if that
            // field is absent too.
            if (filters == null) {
                m_callback.onFailure(response.data().get("text"));
            } else {
                m_callback.onSuccess(new JSONArray(filters));
            }
        } catch (JSONException e) {
            // Filters that are not a valid JSON array also end in onFailure, with the parser's
            // message, and onSuccess is never called.
            m_callback.onFailure(e.getMessage());
        }
    }

    /**
     * The receiver of the result: exactly one of its methods is called for each response.
     */
    public interface ScannerFilterCallback {
        void onFailure(String reason);

        void onSuccess(JSONArray filters);
    }
}
