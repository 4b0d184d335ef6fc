/*
 * Keeps one account summary request running while update or counter listeners are registered. The
 * first of either kind starts it, and removing the last of both cancels it. Each response that
 * carries an ordersCount becomes the held summary and goes to every listener list. When the
 * selected account changes, the held summary is dropped and the request is sent again for the new
 * account.
 */
package portfolio;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import account.Account;
import account.AccountListener;
import control.AppContext;

/**
 * The account summary subscription: it runs while anyone listens, and follows the current
 * account.
 */
public class PortfolioManager implements AccountListener {
    private static final PortfolioManager INSTANCE = new PortfolioManager();
    private final List<PortfolioUpdateListener> m_listeners = new CopyOnWriteArrayList<>();
    private final List<PortfolioAccountListener> m_counterListeners = new CopyOnWriteArrayList<>();
    private final List<PartitionListener> m_partitionListeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null while a request is running. addListener uses it to choose between starting a
     * request and replaying the held summary.
     */
    private String m_requestId;
    /**
     * The latest summary, replayed to listeners added later. It is null until the first response
     * and after each account switch.
     */
    private PortfolioAccount.AccountSummary m_summary;

    public static PortfolioManager instance() {
        return INSTANCE;
    }

    public void addListener(PortfolioUpdateListener listener) {
        m_listeners.add(listener);
        AppContext.instance().addAccountListener(this);
        // Only the first listener starts the request. Later ones get the held summary at once, if
        // one has arrived yet.
        if (m_requestId == null) {
            subscribe();
        } else if (m_summary != null) {
            listener.onSummaryUpdated(m_summary);
        }
    }

    /**
     * A listener of the counters: it gets the summary held, if any, and each update.
     */
    public void addListener(PortfolioAccountListener listener) {
        m_counterListeners.add(listener);
        AppContext.instance().addAccountListener(this);
        if (m_requestId == null) {
            subscribe();
        } else if (m_summary != null) {
            listener.onCountersReceived(m_summary);
        }
    }

    public void removeListener(PortfolioUpdateListener listener) {
        m_listeners.remove(listener);
        stopIfUnheard();
    }

    public void removeListener(PortfolioAccountListener listener) {
        m_counterListeners.remove(listener);
        stopIfUnheard();
    }

    /**
     * A listener that hears each summary received while others keep the subscription running.
     */
    public void addPartitionListener(PartitionListener listener) {
        // Partition listeners never start or stop the request. They hear only responses to a
        // request that the other two lists keep alive.
        m_partitionListeners.add(listener);
    }

    public void removePartitionListener(PartitionListener listener) {
        m_partitionListeners.remove(listener);
    }

    private void stopIfUnheard() {
        // Stops only when both the update and counter lists are empty.
        if (m_listeners.isEmpty() && m_counterListeners.isEmpty()) {
            AppContext.instance().removeAccountListener(this);
            cancel();
        }
    }

    /**
     * Asks for the summary again, while anyone listens.
     */
    public void refresh() {
        // Cancelling first ensures the old request is gone before a new one is sent.
        cancel();
        if (!m_listeners.isEmpty() || !m_counterListeners.isEmpty()) {
            subscribe();
        }
    }

    @Override
    public void accountSelected(Account account) {
        // Cleared so that a listener added before the new account's first response does not get
        // the previous account's counts.
        m_summary = null;
        for (PortfolioUpdateListener listener : m_listeners) {
            listener.onAccountChanged(account == null ? null : account.getAccountId());
        }
        refresh();
    }

    private void subscribe() {
        Account account = AppContext.instance().currentAccount();
        // With no account nothing is sent and m_requestId stays null, so the next addListener or
        // refresh tries again.
        if (account == null) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "accountSummary");
        request.put("account", account.getAccountId());
        m_requestId = AppContext.instance().sendRequest(request, response -> {
            String count = response.data().get("ordersCount");
            // A response without ordersCount is a failure. Only counter listeners hear of it,
            // through its "text" field.
            if (count != null) {
                // The optionsCount field becomes the fourth constructor argument, the total
                // options count.
                m_summary = new PortfolioAccount.AccountSummary(count, response.data().get("tradesCount"), response.data().get("itmOptionsCount"), response.data().get("optionsCount"));
                for (PortfolioUpdateListener listener : m_listeners) {
                    listener.onSummaryUpdated(m_summary);
                }
                for (PortfolioAccountListener listener : m_counterListeners) {
                    listener.onCountersReceived(m_summary);
                }
                for (PartitionListener listener : m_partitionListeners) {
                    listener.onAccountsRefresh(m_summary);
                }
            } else {
                for (PortfolioAccountListener listener : m_counterListeners) {
                    listener.onCountersFailed(response.data().get("text"));
                }
            }
        });
    }

    private void cancel() {
        if (m_requestId != null) {
            AppContext.instance().cancelRequest(m_requestId);
            // Cleared so that stopIfUnheard and refresh can safely cancel again, and so the next
            // addListener subscribes afresh.
            m_requestId = null;
        }
    }
}
