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

    @Override
    public void onSubscribe() {
    }

    @Override
    public void onUnsubscribe() {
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

    public abstract RecordListener getRecordListener();

    public abstract void setRecordListener(RecordListener listener);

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
        if (m_delegate != null && m_delegate.provider() != null) {
            m_delegate.provider().setMessageState(message);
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
