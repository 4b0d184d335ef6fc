/*
 * Streams the status of one order while subscribed. onSubscribe sends an orderStatus request built
 * from the arguments' account and order id and keeps the request id, which onUnsubscribe uses to
 * cancel. Each response is applied on the UI thread: it either replaces the order and clears the
 * error, or records the error text, and then calls the listener, which reads order() and error().
 * destroy unsubscribes, drops the listener and can also unregister.
 */
package posttrade;

import android.app.Activity;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import app.attrs.SubscriptionRegistrar;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;
import control.AppContext;
import orders.OrderData;

/**
 * The status of a submitted order (the "atws.activity.orders.orderId" of the arguments, in the
 * "atws.activity.account"), streamed from the server while subscribed.
 */
public class ImpactPostTradeExperienceSubscription extends BaseSubscription<Activity> {
    private final Bundle m_arguments;
    /**
     * The running request's id, or null when none runs, so cancelling happens at most once per
     * subscribe.
     */
    private String m_requestId;
    private OrderData m_order;
    private String m_error;
    private Runnable m_listener;

    public ImpactPostTradeExperienceSubscription(SubscriptionContext key, Bundle arguments) {
        super(key);
        m_arguments = arguments;
    }

    public void setListener(Runnable listener) {
        m_listener = listener;
    }

    public OrderData order() {
        return m_order;
    }

    public String error() {
        return m_error;
    }

    @Override
    protected void onSubscribe() {
        // An account in the arguments wins; without one, the app's account label is used.
        String account = m_arguments.getString("atws.activity.account", AppContext.accountLabel());
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "orderStatus");
        request.put("account", account);
        // Bundle.getLong gives 0 when the order id argument is absent, so such a request asks
        // about order 0.
        request.put("orderId", Long.toString(m_arguments.getLong("atws.activity.orders.orderId")));
        m_requestId = AppContext.instance().sendRequest(request, response -> {
            Map<String, String> data = response.data();
            // Both the fields and the listener change only on the UI thread, so a listener reading
            // order() and error() there sees the pair from one response.
            BaseTwsPlatform.runOnUiThread(() -> {
                // A response with ORDER_ID is a status update and clears any earlier error; any
                // other response sets the error from "text" and keeps the last order.
                if (data.containsKey("ORDER_ID")) {
                    m_order = new OrderData(data);
                    m_error = null;
                } else {
                    m_error = data.get("text");
                }
                if (m_listener != null) {
                    m_listener.run();
                }
            });
        });
    }

    @Override
    protected void onUnsubscribe() {
        if (m_requestId != null) {
            AppContext.instance().cancelRequest(m_requestId);
            m_requestId = null;
        }
    }

    /**
     * Stops the status; with unregister, the subscription is no longer found under its key.
     */
    public void destroy(boolean unregister) {
        // The listener is cleared after unsubscribing, so a response already queued for the UI
        // thread updates the fields but calls no one.
        unsubscribe();
        m_listener = null;
        if (unregister) {
            SubscriptionRegistrar.unregister(this);
        }
    }
}
