/*
 * Holds the child orders of one order for the current account, requested from the server with a
 * "childOrders" request and kept as rows. load() asks once. start() marks the table active and
 * either asks again (auto refresh on, or no rows yet) or replays the rows it kept. stop() and
 * release() end notifications, and release also drops the rows. Answers reach the listener through
 * the UI thread, and only while the table is active; rowText renders a row from its column fields.
 */
package atws.activity.contractdetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import account.Account;
import atws.shared.app.BaseTwsPlatform;
import control.AppContext;
import marketdata.MarketDataFields;
import orders.OrderData;

/**
 * The child orders of an order (those attached to it), from the server, with the columns of its
 * fields. It asks for them when loaded and, with auto refresh, again at each start.
 */
public abstract class ChildOrdersTable {
    /**
     * Maps market-data field ids to the row field names that rowText reads; insertion order is
     * kept.
     */
    private static final Map<Integer, String> COLUMNS = new LinkedHashMap<>();

    static {
        COLUMNS.put(MarketDataFields.ORDER_ID, "ORDER_ID");
        COLUMNS.put(MarketDataFields.ORDER_SIDE, "SIDE");
        COLUMNS.put(MarketDataFields.ORDER_SIZE, "QUANTITY");
        COLUMNS.put(MarketDataFields.ORDER_TYPE, "ORDER_TYPE");
        COLUMNS.put(MarketDataFields.ORDER_PRICE, "PRICE");
        COLUMNS.put(MarketDataFields.ORDER_STATUS, "STATUS");
        COLUMNS.put(MarketDataFields.ORDER_DESCRIPTION, "SYMBOL");
    }

    private final Long m_orderId;
    private final List<Integer> m_fields;
    private List<OrderData> m_rows;
    private boolean m_active;
    private boolean m_autoRefresh = true;
    private Runnable m_listener;

    public ChildOrdersTable(Long orderId, List<Integer> fields) {
        m_orderId = orderId;
        m_fields = fields;
    }

    public abstract String getTableName();

    public abstract String getTableKey();

    public ChildOrdersTable load() {
        request();
        return this;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        m_autoRefresh = autoRefresh;
    }

    public boolean isActive() {
        return m_active;
    }

    /**
     * The table shows: its rows go to the listener, asked for again with auto refresh.
     */
    public void start() {
        m_active = true;
        // With auto refresh off, rows already loaded are replayed without a new request; before
        // the first answer there are none, so it asks.
        if (m_autoRefresh || m_rows == null) {
            request();
        } else {
            notifyListener();
        }
    }

    public void stop() {
        m_active = false;
    }

    /**
     * Stops and forgets the rows.
     */
    public void release() {
        stop();
        m_rows = null;
    }

    public void setListener(Runnable listener) {
        m_listener = listener;
    }

    public List<OrderData> rows() {
        // Before any answer, or after release, a new empty list is returned instead of null.
        return m_rows == null ? new ArrayList<>() : m_rows;
    }

    /**
     * A row's text: its fields of the table's columns.
     */
    public String rowText(OrderData row) {
        StringBuilder text = new StringBuilder();
        // Empty or missing values are skipped and the rest are joined by single spaces. For
        // example, values 12, BUY and 100 give "12 BUY 100".
        for (Integer field : m_fields) {
            String value = row.field(COLUMNS.get(field));
            if (value != null && !value.isEmpty()) {
                text.append(text.length() == 0 ? "" : " ").append(value);
            }
        }
        return text.toString();
    }

    private void request() {
        Account account = AppContext.instance().currentAccount();
        // With no account or order id nothing is sent, and the rows stay as they were.
        if (account == null || m_orderId == null) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "childOrders");
        request.put("account", account.getAccountId());
        request.put("orderId", m_orderId.toString());
        AppContext.instance().sendRequest(request, response -> {
            List<OrderData> rows = new ArrayList<>();
            for (Map<String, String> row : response.rows()) {
                rows.add(new OrderData(row));
            }
            // The answer is parsed where the callback runs; the rows are swapped and the listener
            // told on the UI thread.
            BaseTwsPlatform.runOnUiThread(() -> {
                m_rows = rows;
                notifyListener();
            });
        });
    }

    private void notifyListener() {
        // Rows that arrive while stopped are kept but not announced; a later start() replays them
        // or asks again.
        if (m_active && m_listener != null) {
            m_listener.run();
        }
    }
}
