package uportfolio;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import account.Account;
import control.AppContext;
import portfolio.Partition;

/**
 * A portfolio subscription of an account: the server's answers become partitions for the
 * listeners.
 */
public class UPortfolio {
    private final Account m_account;
    private final UPortfolioType m_type;
    private final List<UPortfolioListener> m_listeners = new CopyOnWriteArrayList<>();
    private String m_requestId;
    private String m_rowTypes;
    private String m_fields;
    private volatile String m_symbolsToClarify;

    public UPortfolio(Account account, UPortfolioType type) {
        m_account = account;
        m_type = type;
    }

    public void addListener(UPortfolioListener listener) {
        m_listeners.add(listener);
    }

    /**
     * Subscribes again with the same rows and fields, if subscribed.
     */
    public void resubscribe() {
        if (m_requestId != null) {
            subscribe(m_rowTypes, m_fields);
        }
    }

    /**
     * The symbols whose contracts the user must clarify, as the last answer named them.
     */
    public List<String> getSymbolsToClarify() {
        String symbols = m_symbolsToClarify;
        return symbols == null || symbols.isEmpty() ? new java.util.ArrayList<>() : java.util.Arrays.asList(symbols.split(","));
    }

    /**
     * The last listener gone, the subscription stops.
     */
    public void removeListener(UPortfolioListener listener) {
        m_listeners.remove(listener);
        if (m_listeners.isEmpty()) {
            subscribe(null, null);
        }
    }

    /**
     * @param rowTypesFlag the row types, or null to stop the subscription.
     * @param fields the fields of the rows, joined by commas.
     */
    public void subscribe(String rowTypesFlag, String fields) {
        if (m_requestId != null) {
            AppContext.instance().cancelRequest(m_requestId);
            m_requestId = null;
        }
        m_rowTypes = rowTypesFlag;
        m_fields = fields;
        if (rowTypesFlag == null) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "portfolio");
        request.put("account", m_account.getAccountId());
        request.put("portfolioType", m_type.name());
        request.put("rowTypes", rowTypesFlag);
        request.put("fields", fields);
        m_requestId = AppContext.instance().sendRequest(request, response -> {
            Partition partition = new Partition(response.data());
            List<Map<String, String>> rows = response.rows();
            m_symbolsToClarify = response.data().get("symbolsToClarify");
            for (UPortfolioListener listener : m_listeners) {
                listener.onPartitionChanged(this, partition);
                if (!rows.isEmpty()) {
                    listener.onPositions(this, rows);
                }
            }
        });
    }
}
