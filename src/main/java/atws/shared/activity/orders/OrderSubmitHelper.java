package atws.shared.activity.orders;

import java.util.LinkedHashMap;
import java.util.Map;

import atws.shared.app.BaseTwsPlatform;
import control.AppContext;
import orders.OrderData;
import orders.OrderPayload;

/**
 * Places, modifies and cancels orders at the server; the answer comes on the UI thread.
 */
public class OrderSubmitHelper {
    /**
     * Hears the order's status after the request, or why the server refused it.
     */
    public interface Listener {
        void onOrderStatus(OrderData order);

        void onOrderFailed(String message);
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
