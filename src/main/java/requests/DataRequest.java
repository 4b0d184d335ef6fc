/*
 * Sends one positions request for the current account and hands the answer to a Listener. The
 * Listener gets an error text when there is no account or when the answer carries a "text" field;
 * otherwise it gets one DataItem per answer row. The single enum constant is the only instance,
 * and it builds a new request map on each call.
 */
package requests;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import account.Account;
import control.AppContext;

/**
 * Asks the server for the current account's positions once.
 */
public enum DataRequest {
    INSTANCE;

    public void send(Listener listener) {
        Account account = AppContext.instance().currentAccount();
        if (account == null) {
            listener.onError("No account");
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "positions");
        request.put("account", account.getAccountId());
        AppContext.instance().sendRequest(request, response -> {
            Map<String, String> data = response.data();
            // An answer with a "text" field counts as an error even if it also has rows, and
            // onData is then not called.
            if (data.containsKey("text")) {
                listener.onError(data.get("text"));
                return;
            }
            List<DataItem> items = new ArrayList<>();
            for (Map<String, String> row : response.rows()) {
                items.add(new DataItem(row));
            }
            listener.onData(items);
        });
    }

    /**
     * The answer: the items, or the server's error.
     */
    public interface Listener {
        void onError(String errorDescription);

        void onData(List<DataItem> positions);
    }
}
