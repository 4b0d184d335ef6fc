package atws.shared.activity.orders;

import java.util.LinkedHashMap;
import java.util.Map;

import atws.shared.app.BaseTwsPlatform;
import control.AppContext;
import orders.OrderData;
import orders.OrderPayload;

/**
 * Places, modifies and cancels orders at the server; the answer comes on the UI thread. An
 * instance is the params of an order controller that submits through it: its subscription, the
 * holder of its rules, the provider that hears the outcome, the record and the side.
 */
public class OrderSubmitHelper<S extends OrderSubscription<?>> extends OrderEntryParams<S> {
    private final OrderRulesHolder m_rulesHolder;
    private final OrderEditProvider m_editProvider;

    public OrderSubmitHelper(S subscription, OrderRulesHolder rulesHolder, OrderEditProvider provider) {
        super(subscription);
        m_rulesHolder = rulesHolder;
        m_editProvider = provider;
    }

    public OrderSubmitHelper<S> withRecord(control.Record record) {
        setRecord(record);
        return this;
    }

    public OrderSubmitHelper<S> withSide(char side) {
        setCode(side);
        return this;
    }

    public OrderRulesHolder rulesHolder() {
        return m_rulesHolder;
    }

    public OrderEditProvider editProvider() {
        return m_editProvider;
    }

    @Override
    public ActivityProvider getActivityProvider() {
        return m_editProvider;
    }

    /**
     * Hears the order's status after the request, or why the server refused it.
     */
    public interface Listener {
        void onOrderStatus(OrderData order);

        void onOrderFailed(String message);

        /**
         * Each order that a submit of several placed.
         */
        default void onOrderPlaced(OrderData order) {
        }
    }

    /**
     * Places the order, or modifies the order of its id.
     */
    public static String submit(OrderPayload order, Listener listener) {
        return send(order.toRequest("placeOrder"), listener);
    }

    public static String cancel(String account, Long orderId, Listener listener) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "cancelOrder");
        request.put("account", account);
        request.put("orderId", String.valueOf(orderId));
        return send(request, listener);
    }

    /**
     * Places the orders one after another; the listener hears the first one's status once all are
     * placed, or the first refusal (the rest are not sent).
     */
    public static void submitAll(java.util.List<Map<String, String>> requests, Listener listener) {
        if (requests.isEmpty()) {
            BaseTwsPlatform.runOnUiThread(() -> listener.onOrderFailed(null));
            return;
        }
        submitFrom(requests, 0, null, listener);
    }

    private static void submitFrom(java.util.List<Map<String, String>> requests, int index, OrderData first, Listener listener) {
        send(requests.get(index), new Listener() {
            @Override
            public void onOrderStatus(OrderData order) {
                listener.onOrderPlaced(order);
                OrderData placed = first == null ? order : first;
                if (index + 1 < requests.size()) {
                    submitFrom(requests, index + 1, placed, listener);
                } else {
                    listener.onOrderStatus(placed);
                }
            }

            @Override
            public void onOrderFailed(String message) {
                listener.onOrderFailed(message);
            }
        });
    }

    private static String send(Map<String, String> request, Listener listener) {
        return AppContext.instance().sendRequest(request, response -> {
            Map<String, String> data = response.data();
            BaseTwsPlatform.runOnUiThread(() -> {
                if (data.containsKey("ORDER_ID")) {
                    listener.onOrderStatus(new OrderData(data));
                } else {
                    listener.onOrderFailed(data.get("text"));
                }
            });
        });
    }
}
