/*
 * Keeps one order entry's state for a screen: the entry params, the account's data holder, the
 * loaded order id with its open status request, and the ids of orders placed here. Status and
 * rules answers are handed to the UI thread, where successes update the data holder or go to
 * onRulesReceived, and failures go to the provider's orderRequestFailed. subscribe and unsubscribe
 * start and cancel the status request; release ends it and drops the provider and screen.
 */
package atws.shared.activity.orders;

import android.app.Activity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import atws.shared.app.BaseTwsPlatform;
import control.AppContext;
import control.Record;
import orders.OrderData;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orderstate.OrderState;
import utils.AppLogger;

/**
 * The order work of a screen that attaches orders to an order or a position: it loads the order
 * and hears its status, asks for order rules (handing each answer to onRulesReceived), and
 * cancels. The screen hears of it through its provider.
 */
public abstract class BaseOrderController {
    private final OrderEntryParams<?> m_params;
    /**
     * Bound to the account that is current when the controller is made.
     */
    private final OrderEntryDataHolder m_dataHolder = new OrderEntryDataHolder(AppContext.instance().currentAccount());
    /**
     * Taken from the params when they are an OrderSubmitHelper, else null until setProvider; every
     * provider call here checks for null.
     */
    private OrderEditProvider m_provider;
    private Activity m_activity;
    private OrderState m_orderState;
    /**
     * 0 means no order is loaded; subscribe and cancelOrder test for it.
     */
    private long m_orderId;
    /**
     * Id of the open status request, null when there is none; kept so it can be canceled before a
     * new one is sent, or on unsubscribe.
     */
    private String m_statusRequestId;
    /**
     * With refresh set, loadOrder asks for status at once only while this is true.
     */
    private boolean m_subscribed;
    /**
     * Orders placed here; cancelOrder cancels these in place of the loaded order.
     */
    private final List<Long> m_placedOrderIds = new ArrayList<>();

    public BaseOrderController(OrderEntryParams<?> params) {
        m_params = params;
        if (params instanceof OrderSubmitHelper) {
            m_provider = ((OrderSubmitHelper<?>) params).editProvider();
        }
        // Order id 0 until loadOrder sets the real one.
        m_orderState = new OrderState(params.code, 0);
        if (params.subscription != null) {
            // Links the subscription back to this controller.
            params.subscription.setOrderController(this);
        }
    }

    public Record getRecord() {
        return m_params.record;
    }

    public Record record() {
        return m_params.record;
    }

    public OrderEntryDataHolder orderDataHolder() {
        return m_dataHolder;
    }

    public OrderState getOrderEntryState() {
        return m_orderState;
    }

    public OrderState getOrderState() {
        return m_orderState;
    }

    public void setOrderState(OrderState state) {
        m_orderState = state;
    }

    public void resetOrderState() {
        m_orderState = new OrderState(m_params.code, m_orderId);
        m_dataHolder.reset();
    }

    public OrderEditProvider provider() {
        return m_provider;
    }

    public void setProvider(OrderEditProvider provider) {
        m_provider = provider;
    }

    public Activity activity() {
        return m_activity;
    }

    public void bindActivity(Activity activity) {
        m_activity = activity;
    }

    public void unbindActivity(Activity activity) {
        // Clears only when the bound screen itself unbinds, so a late unbind from an older screen
        // does not drop a newer one.
        if (m_activity == activity) {
            m_activity = null;
        }
    }

    /**
     * The screen's buttons, when its activity has them.
     */
    public OrderPanel getOrderPanel() {
        return m_activity instanceof OrderPanel ? (OrderPanel) m_activity : null;
    }

    /**
     * Loads the order and hears its status while subscribed; the provider hears each change.
     */
    public void loadOrder(long orderId, boolean refresh) {
        m_orderId = orderId;
        m_orderState = new OrderState(m_params.code, orderId);
        // When not subscribed and refresh is true, the request waits for subscribe, which sends it
        // if no request is open.
        if (m_subscribed || !refresh) {
            subscribeStatus();
        }
    }

    /**
     * Hears the loaded order's status again, and refreshes the positions in the contract.
     */
    public void subscribe() {
        m_subscribed = true;
        // Needs a loaded order and no open request, so a repeated subscribe sends no second
        // request.
        if (m_orderId != 0 && m_statusRequestId == null) {
            subscribeStatus();
        }
        if (getRecord() != null) {
            getRecord().portfolio().refresh();
        }
    }

    public void unsubscribe() {
        m_subscribed = false;
        if (m_statusRequestId != null) {
            AppContext.instance().cancelRequest(m_statusRequestId);
            m_statusRequestId = null;
        }
    }

    private void subscribeStatus() {
        // The open request is canceled first so that only one status request stays open.
        if (m_statusRequestId != null) {
            AppContext.instance().cancelRequest(m_statusRequestId);
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "orderStatus");
        request.put("account", accountId());
        request.put("orderId", String.valueOf(m_orderId));
        m_statusRequestId = AppContext.instance().sendRequest(request, response -> {
            // Copied before the hop to the UI thread; id and stream are removed so OrderData gets
            // only the remaining keys.
            Map<String, String> data = new LinkedHashMap<>(response.data());
            data.remove("id");
            data.remove("stream");
            BaseTwsPlatform.runOnUiThread(() -> {
                // An answer without ORDER_ID counts as a failure, and its text goes to the
                // provider.
                if (!data.containsKey("ORDER_ID")) {
                    onRequestFailed(data.get("text"));
                } else {
                    m_dataHolder.setOrder(new OrderData(data));
                    if (m_provider != null) {
                        m_provider.updateMainOrderFromOrderData();
                    }
                }
            });
        });
    }

    /**
     * Asks for the rules of the record's contract of the type; the state gives the side.
     */
    public void requestOrderRules(Record record, OrderState state, OrderRulesType type) {
        Map<String, String> fields = new LinkedHashMap<>();
        // With no state, the side is the params' code.
        fields.put("side", String.valueOf(state == null ? m_params.code : state.side));
        fields.put("rulesType", type.name());
        sendRulesRequest(type, fields, record);
    }

    /**
     * Asks for rules of the type with the request's fields (an order's slots).
     */
    public void sendRulesRequest(OrderRulesType type, Map<String, String> fields) {
        sendRulesRequest(type, fields, getRecord());
    }

    private void sendRulesRequest(OrderRulesType type, Map<String, String> fields, Record record) {
        // With no record or no current account, nothing is sent and no callback ever runs.
        if (record == null || accountId() == null) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "orderRules");
        request.put("account", accountId());
        request.put("conid", record.conid());
        request.putAll(fields);
        // Put after the caller's fields, so the type argument always wins over a rulesType among
        // them.
        request.put("rulesType", type.name());
        AppContext.instance().sendRequest(request, response -> {
            Map<String, String> data = response.data();
            BaseTwsPlatform.runOnUiThread(() -> {
                // orderTypes marks a rules answer; any other answer is a failure.
                if (data.containsKey("orderTypes")) {
                    OrderRulesResponse rules = new OrderRulesResponse(type, new JSONObject(data));
                    onRulesReceived(rules, m_params.code);
                    // Only INITIAL rules chain a request, for ATTACH_BRACKET with the current
                    // order state, so the bracket answer does not chain again.
                    if (type == OrderRulesType.INITIAL && isSecondaryRulesEnabled(rules, OrderRulesType.ATTACH_BRACKET)) {
                        requestOrderRules(record, m_orderState, OrderRulesType.ATTACH_BRACKET);
                    }
                } else {
                    onRequestFailed(data.get("text"));
                }
            });
        });
    }

    /**
     * Whether the controller asks for the rules of the type (the attached orders') itself once the
     * initial rules came.
     */
    public boolean isSecondaryRulesEnabled(OrderRulesResponse response, OrderRulesType type) {
        // Always true here; a subclass can return false to stop the follow-up request.
        return true;
    }

    public abstract void onRulesReceived(OrderRulesResponse response, char code);

    /**
     * Orders placed through the controller's screen, which cancelOrder cancels.
     */
    public void onOrderPlaced(Long orderId) {
        if (orderId != null) {
            m_placedOrderIds.add(orderId);
        }
    }

    /**
     * Cancels the orders placed here; with none, the loaded order.
     */
    public void cancelOrder() {
        // Copied and cleared before canceling, so a second call does not cancel the same ids
        // again. Example: with none placed and order 42 loaded, only 42 is canceled; with 7 and 8
        // placed, 42 is left alone.
        List<Long> ids = new ArrayList<>(m_placedOrderIds);
        if (ids.isEmpty() && m_orderId != 0) {
            ids.add(m_orderId);
        }
        m_placedOrderIds.clear();
        for (Long id : ids) {
            OrderSubmitHelper.cancel(accountId(), id, new OrderSubmitHelper.Listener() {
                @Override
                public void onOrderStatus(OrderData order) {
                    if (m_provider != null) {
                        m_provider.updateMainOrderFromOrderData();
                    }
                }

                @Override
                public void onOrderFailed(String message) {
                    onRequestFailed(message);
                }
            });
        }
    }

    private void onRequestFailed(String message) {
        AppLogger.error("order request failed: " + message);
        if (m_provider != null) {
            m_provider.orderRequestFailed(message);
        }
    }

    private String accountId() {
        // null when no account is current, which makes sendRulesRequest send nothing.
        return AppContext.instance().currentAccount() == null ? null : AppContext.instance().currentAccount().getAccountId();
    }

    /* the screen's lifecycle */
    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onPause() {
    }

    public void cleanup() {
        // The lifecycle methods above do nothing here; cleanup only stops the status request.
        unsubscribe();
    }

    /**
     * The controller is done: it stops hearing the order, and the provider goes.
     */
    public void release() {
        cleanup();
        // Dropped after cleanup, so answers still on their way find no provider to tell.
        m_provider = null;
        m_activity = null;
    }
}
