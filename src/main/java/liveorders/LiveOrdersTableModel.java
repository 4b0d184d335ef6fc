/*
 * Holds the current account's orders as the server last sent them. request sends a query and, when
 * the reply arrives, replaces the stored orders and runs every listener. rows() builds new row
 * objects from the stored orders on each call, dropping filled or cancelled ones as the user's
 * settings say.
 */
package liveorders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import account.Account;
import atws.shared.persistent.UserPersistentStorage;
import control.AppContext;
import orders.OrderData;

/**
 * The account's orders, or its trades, from the server, newest first; filled and cancelled orders
 * show as the user's settings say.
 */
public class LiveOrdersTableModel {
    /**
     * Copy-on-write lists let rows() and the listener loop iterate a snapshot while a reply
     * changes them.
     */
    private final List<OrderData> m_orders = new CopyOnWriteArrayList<>();
    private final List<Runnable> m_listeners = new CopyOnWriteArrayList<>();

    public void addListener(Runnable listener) {
        m_listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        m_listeners.remove(listener);
    }

    /**
     * Asks the server for the current account's orders.
     */
    public void request() {
        request("orders");
    }

    /**
     * Asks the server for the current account's orders, its trades, or its recurring investments'
     * orders ("recurring").
     */
    public void request(String type) {
        Account account = AppContext.instance().currentAccount();
        // With no current account nothing is sent, and the stored orders and listeners stay as
        // they were.
        if (account == null) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", type);
        request.put("account", account.getAccountId());
        AppContext.instance().sendRequest(request, response -> {
            List<OrderData> orders = new ArrayList<>();
            for (Map<String, String> row : response.rows()) {
                // Inserting at the front reverses the server's order: rows A, B, C are stored as
                // C, B, A.
                orders.add(0, new OrderData(row));
            }
            // A reply replaces the whole list; nothing is merged with earlier orders.
            m_orders.clear();
            m_orders.addAll(orders);
            for (Runnable listener : m_listeners) {
                listener.run();
            }
        });
    }

    public List<LiveOrderRow> rows() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        // Without storage, both filled and cancelled orders show.
        boolean filled = storage == null || storage.isShowFilledOrders();
        boolean cancelled = storage == null || storage.isShowCancelledOrders();
        List<LiveOrderRow> rows = new ArrayList<>();
        for (OrderData order : m_orders) {
            String status = order.field("STATUS");
            // Matching is exact and case-sensitive: "Filled" is skipped when filled orders are
            // hidden, while any other status, null included, always shows.
            if (("Filled".equals(status) && !filled) || ("Cancelled".equals(status) && !cancelled)) {
                continue;
            }
            rows.add(new LiveOrderRow(order));
        }
        return rows;
    }
}
