package atws.shared.activity.base;

import android.app.Activity;

import atws.activity.base.ActivityDelegate;
import atws.shared.app.Subscriptions;
import utils.LoggerFactory;

/**
 * A screen's subscription of server data, of a screen of type T. It outlives the screen's views:
 * the screen binds itself on resume and unbinds on pause, and the subscription runs while bound.
 */
public abstract class BaseSubscription<T extends Activity> implements Subscriptions.Subscription {
    private final SubscriptionKey m_key;
    private ActivityDelegate m_delegate;
    private boolean m_subscribed;
    private boolean m_ignoreSubscribeRequest;
    private LoggerFactory m_logger;
    private account.Account m_account;
    private final java.util.List<BaseSubscription<?>> m_delegateSubscriptions = new java.util.concurrent.CopyOnWriteArrayList<>();

    public BaseSubscription(SubscriptionKey key) {
        m_key = key;
    }

    /**
     * @param register keeps the subscription under its key, for the screen to find again.
     */
    public BaseSubscription(SubscriptionKey key, boolean register) {
        this(key);
        if (register) {
            app.attrs.SubscriptionRegistrar.register(this);
        }
    }

    public SubscriptionKey key() {
        return m_key;
    }

    public String loggerName() {
        return getClass().getSimpleName();
    }

    public LoggerFactory logger() {
        if (m_logger == null) {
            m_logger = new LoggerFactory(loggerName());
        }
        return m_logger;
    }

    /**
     * The screen is shown: it becomes the bound delegate, and the data is subscribed.
     */
    public void subscribe(ActivityDelegate delegate) {
        if (m_delegate != delegate) {
            m_delegate = delegate;
            bindFragment(delegate);
            T activity = activity();
            if (activity != null) {
                onBind(activity);
            }
        }
        subscribe();
    }

    /**
     * The screen is hidden: the data stops and the delegate is released.
     */
    public void unsubscribe(ActivityDelegate delegate) {
        unsubscribe();
        if (m_delegate == delegate) {
            T activity = activity();
            if (activity != null) {
                onUnbind(activity);
            }
            unbindFragment(delegate);
            m_delegate = null;
        }
    }

    /**
     * The screen is gone for good.
     */
    public void destroy(ActivityDelegate delegate) {
        unsubscribe(delegate);
        onFragmentDestroyed(delegate);
    }

    @Override
    public void subscribe() {
        if (!m_subscribed) {
            m_subscribed = true;
            onSubscribe();
            m_delegateSubscriptions.forEach(BaseSubscription::subscribe);
        }
    }

    @Override
    public void unsubscribe() {
        if (m_subscribed) {
            m_subscribed = false;
            m_delegateSubscriptions.forEach(BaseSubscription::unsubscribe);
            onUnsubscribe();
        }
    }

    /**
     * The subscriptions of the screen parts that run with this one.
     */
    public java.util.List<BaseSubscription<?>> delegateSubscriptions() {
        return m_delegateSubscriptions;
    }

    public void addDelegateSubscription(BaseSubscription<?> subscription) {
        m_delegateSubscriptions.add(subscription);
    }

    /**
     * Subscribes again, unless the request was flagged to be ignored; the flag then clears.
     */
    public void resubscribe() {
        if (m_ignoreSubscribeRequest) {
            m_ignoreSubscribeRequest = false;
            return;
        }
        unsubscribe();
        subscribe();
    }

    public void ignoreSubscribeRequest() {
        m_ignoreSubscribeRequest = true;
    }

    public boolean isSubscribed() {
        return m_subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        m_subscribed = subscribed;
    }

    protected void onSubscribe() {
    }

    protected void onUnsubscribe() {
    }

    public void onBind(T activity) {
        onActivityAttached(activity);
    }

    public void onUnbind(T activity) {
        onActivityDetached(activity);
    }

    public void onActivityAttached(T activity) {
    }

    public void onActivityDetached(T activity) {
    }

    /**
     * The bound screen part saves its state; the subscription may keep what it shows.
     */
    public void saveFragmentState(ActivityDelegate delegate) {
    }

    /**
     * The bound screen part, or null while none is bound.
     */
    public ActivityDelegate currentFragmentProxy() {
        return m_delegate;
    }

    public boolean hasSubscribers() {
        return m_delegate != null;
    }

    /**
     * Runs the action on the UI thread, where the bound screen part is used.
     */
    public void postAction(Runnable action) {
        atws.shared.app.BaseTwsPlatform.runOnUiThread(action);
    }

    /**
     * The instruments shown are dropped: they are asked for again.
     */
    public void clearInstruments() {
        unsubscribe();
        subscribe();
    }

    public void bindFragment(ActivityDelegate delegate) {
    }

    public void unbindFragment(ActivityDelegate delegate) {
    }

    public void onFragmentDestroyed(ActivityDelegate delegate) {
    }

    public ActivityDelegate activityDelegate() {
        return m_delegate;
    }

    public ActivityDelegate getBoundFragment() {
        return m_delegate;
    }

    /**
     * The bound screen's activity, or null while none is bound or it is finishing.
     */
    @SuppressWarnings("unchecked")
    public T activity() {
        ActivityDelegate delegate = m_delegate;
        return delegate == null ? null : (T) delegate.getActivityIfSafe();
    }

    /**
     * The data of the subscription is now for the account.
     */
    public void applyAccount(account.Account account) {
        m_account = account;
    }

    /**
     * The account that the subscription's data is for, or null before one is applied.
     */
    public account.Account account() {
        return m_account;
    }

    /**
     * The account changed: the bound screen shows its toolbar again.
     */
    public void notifyAccountChanged() {
        T activity = activity();
        if (activity instanceof atws.activity.base.BaseActivity) {
            activity.runOnUiThread(((atws.activity.base.BaseActivity<?>) activity)::refreshToolbar);
        }
    }

    /**
     * Shows the bound screen's prices again, when it can refresh.
     */
    public class PriceUpdater {
        public void update() {
            T activity = activity();
            if (activity instanceof atws.activity.base.Refreshable) {
                activity.runOnUiThread(((atws.activity.base.Refreshable) activity)::refresh);
            }
        }
    }

    /**
     * Tells the user of a change of the screen's order: a short message (duration 0) or a long one.
     */
    public class MainOrderUpdater {
        public void showMessage(String message, int duration) {
            T activity = activity();
            if (activity != null && message != null) {
                activity.runOnUiThread(() -> android.widget.Toast.makeText(activity, message, duration == 0 ? android.widget.Toast.LENGTH_SHORT : android.widget.Toast.LENGTH_LONG).show());
            }
        }
    }

    /**
     * Names a screen's subscription.
     */
    public static class SubscriptionKey extends atws.shared.activity.base.SubscriptionKey {
        public SubscriptionKey(String key) {
            super(key);
        }
    }

    /**
     * The key of a screen: the subscriptions made for it are found again under it.
     */
    public static class SubscriptionContext extends SubscriptionKey {
        public SubscriptionContext(String key) {
            super(key);
        }

        /**
         * The key of a screen part: its class, the key of its screen and its creation counter, as
         * SharedBaseFragment names them.
         */
        public SubscriptionContext(String className, SubscriptionContext activityKey, int counter, ProcessPriority priority) {
            this(className + "/" + (activityKey == null ? "" : activityKey.getKey()) + "/" + counter);
        }
    }

    /**
     * The priority of a subscription's requests.
     */
    public enum ProcessPriority {
        NORMAL
    }

    /**
     * What becomes of a subscription when the session's connection drops.
     */
    public enum SurvivalLevel {
        KEEP, UNSUBSCRIBE_ON_DISCONNECT
    }

    /**
     * The key that a container's subscription is made with.
     */
    public static class SubscriptionMode extends SubscriptionContext {
        public SubscriptionMode(SubscriptionContext context) {
            super(context.getKey());
        }
    }
}
