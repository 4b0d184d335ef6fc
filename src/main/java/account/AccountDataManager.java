package account;

import java.util.LinkedHashMap;
import java.util.Map;

import atws.shared.app.BaseTwsPlatform;
import contract.Conid;
import control.AppContext;

/**
 * The account's data that the server keeps by key, such as whether the account waits for its
 * funding.
 */
public class AccountDataManager {
    /**
     * Positive while the account waits for its first deposit.
     */
    public static final Conid FUNDING_KEY = new Conid(0, "FUNDING");

    public interface Listener {
        void onAccountDataChanged(Conid key, String label, String value, String details, Account account);
    }

    /**
     * Asks the server for the keys' values of the current account while subscribed; the listener
     * hears each on the UI thread.
     */
    public static class Watcher {
        private final Conid[] m_keys;
        private final Listener m_listener;
        private String m_requestId;

        public Watcher(Conid[] keys, Listener listener) {
            m_keys = keys;
            m_listener = listener;
        }

        public void subscribe() {
            Account account = AppContext.instance().currentAccount();
            if (m_requestId != null || account == null) {
                return;
            }
            Map<String, String> request = new LinkedHashMap<>();
            request.put("type", "accountData");
            request.put("account", account.getAccountId());
            m_requestId = AppContext.instance().sendRequest(request, response -> BaseTwsPlatform.runOnUiThread(() -> {
                if (m_requestId == null) {
                    return;
                }
                for (Conid key : m_keys) {
                    String value = response.data().get(key.conidEx().substring(key.conidEx().indexOf('@') + 1));
                    if (value != null) {
                        m_listener.onAccountDataChanged(key, null, value, null, account);
                    }
                }
            }));
        }

        public void unsubscribe() {
            if (m_requestId != null) {
                AppContext.instance().cancelRequest(m_requestId);
                m_requestId = null;
            }
        }
    }
}
