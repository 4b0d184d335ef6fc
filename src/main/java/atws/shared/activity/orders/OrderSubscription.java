package atws.shared.activity.orders;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import account.Account;
import account.AccountListener;
import atws.activity.base.ActivityDelegate;
import atws.activity.orders.OrderSummary;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;
import control.AppContext;
import control.Record;
import control.RecordListener;
import messages.InvalidDataException;
import orders.OrderData;
import orders.OrderLegs;
import orders.OrderPayload;
import utils.LoggerFactory;

/**
 * The subscription of an order screen: its order delegate does the order's work, and it hears the
 * session's account changes while subscribed. It keeps the order the server last reported.
 */
public abstract class OrderSubscription<T extends Activity> extends BaseSubscription<T> {
    protected final SubscriptionContext subscriptionKey;
    private OrderEditDelegate m_delegate;
    private OrderData m_order;
    private BaseOrderController m_orderController;
    private RecordListener m_recordListener;
    private final AccountListener m_accountListener = account -> BaseTwsPlatform.runOnUiThread(() -> {
        OrderProviderBase<?> provider = m_delegate == null ? null : m_delegate.provider();
        if (provider != null) {
            provider.onAccountChanged(account);
        }
    });

    public OrderSubscription(SubscriptionContext key) {
        super(key);
        subscriptionKey = key;
    }

    public void bindDelegate(OrderEditDelegate delegate) {
        m_delegate = delegate;
    }

    public LoggerFactory getLogger() {
        return logger();
    }

    /**
     * Starts hearing the session's account changes.
     */
    public void initSubscription() {
        AppContext.instance().addAccountListener(m_accountListener);
    }

    public void clearSubscription() {
        AppContext.instance().removeAccountListener(m_accountListener);
    }

    /**
     * The record listener hears the record again.
     */
    @Override
    public void onSubscribe() {
        Record record = getRecord();
        if (record != null && m_recordListener != null) {
            record.subscribe(m_recordListener, false);
        }
    }

    /**
     * The record listener stops hearing the record until the next subscribe.
     */
    @Override
    public void onUnsubscribe() {
        Record record = getRecord();
        if (record != null && m_recordListener != null) {
            record.unsubscribe(m_recordListener, false);
        }
    }

    @Override
    public void bindFragment(ActivityDelegate delegate) {
        onFragmentAttached(delegate);
    }

    @Override
    public void unbindFragment(ActivityDelegate delegate) {
        onFragmentDetached(delegate);
    }

    public void onFragmentAttached(ActivityDelegate fragment) {
    }

    public void onFragmentDetached(ActivityDelegate fragment) {
    }

    @Override
    public void onFragmentDestroyed(ActivityDelegate delegate) {
        cleanup();
    }

    public void onActivityStopped(T activity) {
    }

    public RecordListener getRecordListener() {
        return m_recordListener;
    }

    /**
     * The listener hears the updates of the order's record (getRecord) in place of the former one.
     */
    public void setRecordListener(RecordListener listener) {
        Record record = getRecord();
        if (record != null && m_recordListener != null) {
            record.unsubscribe(m_recordListener, true);
        }
        m_recordListener = listener;
        if (record != null && listener != null) {
            record.subscribe(listener, false);
        }
    }

    /**
     * The action runs on the UI thread on each update of the symbol and last price of the order's record.
     */
    public void setRecordListener(Runnable onRecordChanged) {
        setRecordListener(new RecordListener() {
            @Override
            public void onRecordChanged(Record record) {
                BaseTwsPlatform.runOnUiThread(onRecordChanged);
            }

            @Override
            public mb.MarketDataFieldList getFieldList() {
                return new mb.MarketDataFieldList(marketdata.MarketDataFields.SYMBOL, marketdata.MarketDataFields.LAST_PRICE);
            }
        });
    }

    /**
     * The record of the order's instrument.
     */
    public Record getRecord() {
        return m_delegate == null ? null : m_delegate.getRecord();
    }

    /**
     * The controller that places and cancels the screen's orders, when it has one.
     */
    public void setOrderController(BaseOrderController controller) {
        m_orderController = controller;
    }

    @Override
    public void onBind(T activity) {
        super.onBind(activity);
        bindActivity(activity);
    }

    @Override
    public void onUnbind(T activity) {
        unbindActivity(activity);
        super.onUnbind(activity);
    }

    public void bindActivity(T activity) {
    }

    public void unbindActivity(T activity) {
    }

    /**
     * The screen shows.
     */
    public boolean isVisible() {
        return activity() != null;
    }

    /**
     * Before orders are sent: the last message goes.
     */
    public void beforeSubmit() {
        m_lastMessage = null;
    }

    /**
     * Hears the outcome of a submit: the controller keeps the placed orders, and its provider hears
     * the first order's id or why the submit failed.
     */
    public OrderSubmitHelper.Listener submitCallback() {
        return new OrderSubmitHelper.Listener() {
            @Override
            public void onOrderPlaced(OrderData order) {
                if (m_orderController != null) {
                    m_orderController.onOrderPlaced(order.orderId());
                }
            }

            @Override
            public void onOrderStatus(OrderData order) {
                OrderEditProvider provider = m_orderController == null ? null : m_orderController.provider();
                if (provider != null) {
                    provider.onOrderSubmitted(order.orderId());
                }
            }

            @Override
            public void onOrderFailed(String message) {
                setMessageState(message);
                OrderEditProvider provider = m_orderController == null ? null : m_orderController.provider();
                if (provider != null) {
                    provider.orderRequestFailed(message);
                }
            }
        };
    }

    private String m_lastMessage;

    /**
     * The message the screen showed last; null after a submit started.
     */
    public String lastMessage() {
        return m_lastMessage;
    }

    public boolean isLiveDataSupported() {
        return false;
    }

    /**
     * The server reported the order: the screen shows it.
     */
    public void onOrderUpdated(OrderData order) {
        m_order = order;
        if (m_delegate != null && m_delegate.provider() != null) {
            m_delegate.provider().updateMainOrderFromOrderData();
        }
    }

    public OrderData order() {
        return m_order;
    }

    public void setMessageState(String message) {
        m_lastMessage = message;
        if (m_delegate != null && m_delegate.provider() != null) {
            m_delegate.provider().setMessageState(message);
        } else {
            new MainOrderUpdater().showMessage(message, 1);
        }
    }

    /**
     * The order is for another account now: the delegate asks for its rules again.
     */
    public void onAccountChanged(Account account) {
        applyAccount(account);
        if (m_delegate != null) {
            m_delegate.onAccountChanged(account);
        }
    }

    /**
     * The summary shows the order's account.
     */
    public void registerSummary(OrderSummary summary) {
        if (summary != null && m_delegate != null) {
            summary.onAccountChanged(m_delegate.getAccount());
        }
    }

    /**
     * The order the user entered, or null when it can't be used: the message says why.
     */
    public OrderPayload getOrderRequest() {
        try {
            return m_delegate.provider().createOrderRequest(false);
        } catch (InvalidDataException e) {
            setMessageState(e.getMessage());
            return null;
        }
    }

    public void submitOrder() {
        m_delegate.submit(getOrderRequest());
    }

    public void cancelOrder() {
        m_delegate.cancel();
    }

    /**
     * The legs of the order's instrument when it is a combo; none otherwise.
     */
    public Collection<OrderLegs.Leg> getLegs() {
        List<OrderLegs.Leg> legs = new ArrayList<>();
        Record record = m_delegate.getRecord();
        if (record != null) {
            for (Record leg : record.legs()) {
                legs.add(new OrderLegs.Leg(leg.conid(), leg.symbol()));
            }
        }
        return legs;
    }

    /**
     * A field of the instrument's record changed: the screen shows its quote again.
     */
    public void refreshStatus(Record record, String fieldId) {
        if (m_delegate != null && m_delegate.provider() != null) {
            m_delegate.provider().updateSnapshotButton();
        }
    }

    /**
     * Lets go of what the subscription holds.
     */
    public void cleanup() {
        clearSubscription();
        m_order = null;
    }
}
