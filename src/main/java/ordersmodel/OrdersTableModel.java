package ordersmodel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import atws.shared.app.BaseTwsPlatform;

import contract.Conid;

import orderdata.OrdersDataProvider;

import orders.OrderData;

/**
 * A table of the orders of a contract, with the market data columns of types: its data provider
 * asks the server for them while subscribed, and the table's listeners hear when they change.
 */
public class OrdersTableModel implements OrdersDataProvider.Listener {
    private final String m_conid;
    private final List<Integer> m_types;
    private final List<Runnable> m_listeners = new CopyOnWriteArrayList<>();
    private OrdersDataProvider m_dataProvider;
    private volatile List<OrderData> m_snapshot = Collections.emptyList();
    private boolean m_subscribed;

    public OrdersTableModel(String conid, List<Integer> types) {
        m_conid = conid;
        m_types = types;
    }

    /**
     * What the table shows without orders.
     */
    public String emptyMessage() {
        return "";
    }

    public long subscriptionFlags() {
        return 0L;
    }

    public OrdersDataProvider createDataProvider(Conid cid, List<Integer> extraCols, int mask) {
        return new OrdersDataProvider(this, this, cid, subscriptionFlags(), extraCols, mask, tableMode(), action());
    }

    public String tableName() {
        return "OrdersTableModel";
    }

    public String tableMode() {
        return "orders";
    }

    public String action() {
        return null;
    }

    public synchronized OrdersDataProvider dataProvider() {
        if (m_dataProvider == null) {
            m_dataProvider = createDataProvider(new Conid(m_conid), m_types, 0);
        }
        return m_dataProvider;
    }

    public synchronized boolean isSubscribed() {
        return m_subscribed;
    }

    public synchronized void subscribe() {
        m_subscribed = true;
        dataProvider().subscribe();
    }

    public synchronized void unsubscribe() {
        m_subscribed = false;
        dataProvider().unsubscribe();
    }

    /**
     * The orders the server sent last, before any filter.
     */
    public List<OrderData> snapshot() {
        return m_snapshot;
    }

    public void snapshot(List<OrderData> orders) {
        m_snapshot = orders;
    }

    /**
     * The orders the table shows.
     */
    public List<OrderData> rows() {
        return dataProvider().orders();
    }

    /**
     * Runs the task on the UI thread.
     */
    public void post(Runnable task) {
        BaseTwsPlatform.runOnUiThread(task);
    }

    @Override
    public void notifyChanged() {
        for (Runnable listener : m_listeners) {
            post(listener);
        }
    }

    public void addListener(Runnable listener) {
        m_listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        m_listeners.remove(listener);
    }

    /**
     * The table is gone: its orders stop and its listeners are dropped.
     */
    public void destroy() {
        if (isSubscribed()) {
            unsubscribe();
        }
        m_listeners.clear();
    }
}
