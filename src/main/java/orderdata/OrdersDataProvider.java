package orderdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import account.Account;

import contract.Conid;

import control.AppContext;

import orders.OrderData;
import orders.OrdersStatusFilter;

import ordersmodel.OrdersTableModel;

/**
 * Asks the server for the current account's orders, newest first, and keeps those that its status
 * filter and accepts() let through; the listener hears when they change.
 */
public class OrdersDataProvider {
    /**
     * Hears that the provider's orders changed.
     */
    public interface Listener {
        void notifyChanged();
    }

    private final OrdersTableModel m_model;
    private final Listener m_listener;
    private final Conid m_conid;
    private final long m_flags;
    private final List<Integer> m_extraCols;
    private final int m_mask;
    private final String m_tableMode;
    private final String m_action;
    private volatile OrdersStatusFilter m_statusFilter = OrdersStatusFilter.buildAllFilter();
    private volatile List<OrderData> m_orders = Collections.emptyList();
    private volatile String m_requestId;

    public OrdersDataProvider(OrdersTableModel model, Listener listener, Conid conid, long flags, List<Integer> extraCols, int mask, String tableMode, String action) {
        m_model = model;
        m_listener = listener;
        m_conid = conid;
        m_flags = flags;
        m_extraCols = extraCols;
        m_mask = mask;
        m_tableMode = tableMode;
        m_action = action;
    }

    public Conid conid() {
        return m_conid;
    }

    public void setStatusFilter(OrdersStatusFilter filter) {
        m_statusFilter = filter;
    }

    /**
     * Asks for the account's orders; the answer becomes the model's snapshot and is applied.
     */
    public void subscribe() {
        Account account = AppContext.instance().currentAccount();
        if (account == null) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "orders");
        request.put("account", account.getAccountId());
        m_requestId = AppContext.instance().sendRequest(request, response -> {
            List<OrderData> orders = new ArrayList<>();
            for (Map<String, String> row : response.rows()) {
                orders.add(0, new OrderData(row));
            }
            m_model.snapshot(orders);
            applySnapshot(orders);
            m_listener.notifyChanged();
        });
    }

    public void unsubscribe() {
        String id = m_requestId;
        m_requestId = null;
        if (id != null) {
            AppContext.instance().cancelRequest(id);
        }
    }

    /**
     * Keeps the snapshot's orders that pass the status filter and accepts().
     */
    public void applySnapshot(List<OrderData> snapshot) {
        List<OrderData> orders = new ArrayList<>();
        for (OrderData order : snapshot) {
            if (m_statusFilter.accepts(order) && accepts(order)) {
                orders.add(order);
            }
        }
        m_orders = orders;
    }

    /**
     * Whether the provider keeps the order; every one here.
     */
    public boolean accepts(OrderData order) {
        return true;
    }

    public List<OrderData> orders() {
        return m_orders;
    }
}
