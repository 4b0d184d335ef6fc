package impact;

import java.util.LinkedHashMap;
import java.util.Map;

import account.Account;
import atws.shared.app.BaseTwsPlatform;
import control.AppContext;
import currency.CurrencyPair;

/**
 * Previews what an order would do to the account before it is sent: the server computes it.
 */
public class ImpactService {

    /**
     * What converting the amount of the pair's first currency into its second does to the current
     * account; the answer comes on the UI thread.
     */
    public static void requestConversionImpact(CurrencyPair pair, double amount, Listener listener) {
        Account account = AppContext.instance().currentAccount();
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "fxImpact");
        request.put("account", account == null ? null : account.getAccountId());
        request.put("from", pair.from().currency());
        request.put("to", pair.to().currency());
        request.put("amount", Double.toString(amount));
        AppContext.instance().sendRequest(request, response -> {
            Map<String, String> data = response.data();
            BaseTwsPlatform.runOnUiThread(() -> {
                if (data.containsKey("text")) {
                    listener.onImpactError(data.get("text"));
                } else {
                    listener.onImpactData(new ImpactData(pair, data));
                }
            });
        });
    }

    public interface Listener {
        void onImpactData(ImpactData impactData);

        void onImpactError(String msg);
    }

    /**
     * A conversion's impact: the price, what is paid and got, and both balances after.
     */
    public static class ImpactData {
        private final CurrencyPair m_pair;
        private final Map<String, String> m_fields;

        public ImpactData(CurrencyPair pair, Map<String, String> fields) {
            m_pair = pair;
            m_fields = fields;
        }

        public CurrencyPair pair() {
            return m_pair;
        }

        public String rate() {
            return m_fields.get("RATE");
        }

        public String fromAmount() {
            return m_fields.get("FROM_AMOUNT");
        }

        public String toAmount() {
            return m_fields.get("TO_AMOUNT");
        }

        public String fromBalance() {
            return m_fields.get("FROM_BALANCE");
        }

        public String toBalance() {
            return m_fields.get("TO_BALANCE");
        }
    }
}
