package control;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import portfolio.PortfolioPosition;

/**
 * The positions in a record's contract, by account: what the server's positions answer of the
 * session's account says, asked for again by refresh.
 */
public class RecordPortfolio {
    private final Record m_record;
    private final Map<String, PortfolioPosition> m_positions = new ConcurrentHashMap<>();

    RecordPortfolio(Record record) {
        m_record = record;
    }

    /**
     * The position of the account (its id); null when it holds none or none came yet.
     */
    public PortfolioPosition position(String account) {
        return account == null ? null : m_positions.get(account);
    }

    /**
     * Asks the server for the current account's positions; then the record's listeners hear of it.
     */
    public void refresh() {
        account.Account account = AppContext.instance().currentAccount();
        if (account == null) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "positions");
        request.put("account", account.getAccountId());
        AppContext.instance().sendRequest(request, response -> {
            PortfolioPosition held = null;
            for (Map<String, String> row : response.rows()) {
                if (m_record.conid() != null && m_record.conid().equals(Integer.toString(contract.Conid.getType(row.get("CONID"))))) {
                    held = new PortfolioPosition(row);
                }
            }
            if (held == null) {
                m_positions.remove(account.getAccountId());
            } else {
                m_positions.put(account.getAccountId(), held);
            }
            for (RecordListener listener : m_record.listeners()) {
                listener.onRecordChanged(m_record);
            }
        });
    }
}
