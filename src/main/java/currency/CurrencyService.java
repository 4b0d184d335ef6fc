/*
 * Requests the current account's currencies from the server and gives them, keyed by currency
 * code, to one listener at a time. requestCurrencies first calls cancelRequest, then stores the
 * new listener and request id; both methods are synchronized on the single shared instance. The
 * answer's callback builds the map and posts delivery to the UI thread, which skips any listener
 * that is no longer the current one, so a late answer to a replaced or cancelled request reaches
 * nobody.
 */
package currency;

import java.util.LinkedHashMap;
import java.util.Map;

import account.Account;
import atws.shared.app.BaseTwsPlatform;
import control.AppContext;

/**
 * Asks the server for the currencies of the current account, one request at a time; the answer
 * comes on the UI thread.
 */
public class CurrencyService {
    public static final CurrencyService INSTANCE = new CurrencyService();

    private String m_requestId;
    private Listener m_listener;

    /**
     * Asks again, in place of any request still outstanding.
     */
    public synchronized void requestCurrencies(Listener listener) {
        cancelRequest();
        m_listener = listener;
        Account account = AppContext.instance().currentAccount();
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "currencies");
        // With no current account, the request is sent with a null account value.
        request.put("account", account == null ? null : account.getAccountId());
        m_requestId = AppContext.instance().sendRequest(request, response -> {
            Map<String, String> data = response.data();
            // LinkedHashMap keeps the rows' order; a repeated currency code keeps its first
            // position but takes the last row's values.
            Map<String, CurrencyInfo> currencies = new LinkedHashMap<>();
            for (Map<String, String> row : response.rows()) {
                CurrencyInfo currency = new CurrencyInfo(row);
                currencies.put(currency.currency(), currency);
            }
            BaseTwsPlatform.runOnUiThread(() -> {
                if (m_listener != listener) {
                    return;
                } else if (data.containsKey("text")) {
                    listener.onError(data.get("text"));
                } else {
                    listener.onCurrencies(currencies);
                }
            });
        });
    }

    /**
     * The outstanding request's answer is dropped.
     */
    public synchronized void cancelRequest() {
        m_listener = null;
        if (m_requestId != null) {
            AppContext.instance().cancelRequest(m_requestId);
            m_requestId = null;
        }
    }

    public interface Listener {
        void onCurrencies(Map<String, CurrencyInfo> allCurrencies);

        void onError(String errorMessage);
    }
}
