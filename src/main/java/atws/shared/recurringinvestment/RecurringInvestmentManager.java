package atws.shared.recurringinvestment;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import control.AppContext;

/**
 * The user's recurring investments, asked of the server at each login and forgotten when the
 * session drops.
 */
public class RecurringInvestmentManager {
    private static final RecurringInvestmentManager INSTANCE = new RecurringInvestmentManager();

    private final List<String> m_investments = new ArrayList<>();

    public static RecurringInvestmentManager instance() {
        return INSTANCE;
    }

    public void onLoggedIn(Context context) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "recurring");
        AppContext.instance().sendRequest(request, response -> {
            synchronized (m_investments) {
                m_investments.clear();
                String list = response.data().get("investments");
                if (list != null && !list.isEmpty()) {
                    for (String investment : list.split(",")) {
                        m_investments.add(investment);
                    }
                }
            }
        });
    }

    public void onDisconnected() {
        synchronized (m_investments) {
            m_investments.clear();
        }
    }

    public List<String> investments() {
        synchronized (m_investments) {
            return new ArrayList<>(m_investments);
        }
    }
}
