/*
 * Keeps the working orders of one contract for the current account. subscribe sends an orders
 * request for that account. Its response callback keeps the rows whose contract id and status
 * match, replaces the whole collection, then runs every listener. unsubscribe only clears the
 * flag, so a response that arrives afterwards is dropped.
 */
package y5;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import account.Account;
import control.AppContext;
import m.OrderCollection;
import orders.OrderData;

/**
 * The current account's working orders for one contract, from the server's orders. Listeners hear
 * each time they come.
 */
public class OrdersModel implements OrdersSubscription {
    /**
     * Statuses counted as working; a row with any other status, or none, is skipped.
     */
    private static final List<String> WORKING = java.util.Arrays.asList("Submitted", "PreSubmitted", "PendingSubmit");

    private final String m_conid;
    private final List<Runnable> m_listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts empty and is only ever replaced by a new collection, so getOrders never returns null;
     * it is volatile because the response callback swaps it.
     */
    private volatile OrderCollection m_orders = new OrderCollection(new ArrayList<>());
    private volatile boolean m_subscribed;

    /**
     * @param conid the contract's id, with or without its exchange.
     */
    public OrdersModel(String conid) {
        // Keeps only the text before the first "@", so "265598@SMART" becomes "265598" and can be
        // compared with each row's CONID.
        m_conid = conid.split("@")[0];
    }

    public void addListener(Runnable listener) {
        m_listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        m_listeners.remove(listener);
    }

    public OrderCollection getOrders() {
        return m_orders;
    }

    @Override
    public boolean isSubscribed() {
        return m_subscribed;
    }

    /**
     * Asks the server for the account's orders and keeps the contract's working ones.
     */
    @Override
    public void subscribe() {
        // Set before the account check, so with no current account the model reports itself
        // subscribed yet sends no request.
        m_subscribed = true;
        Account account = AppContext.instance().currentAccount();
        if (account == null) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "orders");
        request.put("account", account.getAccountId());
        AppContext.instance().sendRequest(request, response -> {
            if (!m_subscribed) {
                return;
            }
            List<OrderData> orders = new ArrayList<>();
            for (Map<String, String> row : response.rows()) {
                if (m_conid.equals(row.get("CONID")) && WORKING.contains(row.get("STATUS"))) {
                    orders.add(new OrderData(row));
                }
            }
            m_orders = new OrderCollection(orders);
            for (Runnable listener : m_listeners) {
                listener.run();
            }
        });
    }

    @Override
    public void unsubscribe() {
        m_subscribed = false;
    }
}
