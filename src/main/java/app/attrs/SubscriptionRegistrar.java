package app.attrs;

import atws.shared.activity.base.BaseSubscription;

import atws.shared.app.Subscriptions;

/**
 * The subscriptions of the platform's own data. While the screen is off, none subscribes.
 */
public class SubscriptionRegistrar extends Subscriptions {
    public static final SubscriptionRegistrar instance = new SubscriptionRegistrar();
    /**
     * The key of the main screen, whichever of its instances shows.
     */
    public static final BaseSubscription.SubscriptionKey APP_SUBSCRIPTION_KEY = new BaseSubscription.SubscriptionKey("app");
    private static final java.util.Map<atws.shared.activity.base.SubscriptionKey, BaseSubscription<?>> s_screens = new java.util.concurrent.ConcurrentHashMap<>();
    private static volatile boolean s_screenOn = true;
    private static SessionListener s_listener;

    /**
     * Keeps a screen's subscription under its key, so the screen finds it again when it is made
     * anew; null keeps nothing.
     */
    public static void register(BaseSubscription<?> subscription) {
        if (subscription != null && subscription.key() != null) {
            s_screens.put(subscription.key(), subscription);
        }
    }

    /**
     * Forgets a screen's subscription that ended.
     */
    public static void unregister(BaseSubscription<?> subscription) {
        if (subscription != null && subscription.key() != null) {
            s_screens.remove(subscription.key(), subscription);
        }
    }

    private static volatile quotes.QuotesPageSubscription s_watchlist;

    /**
     * The subscription of the quote page that subscribed last.
     */
    public static quotes.QuotesPageSubscription watchlistSubscription() {
        return s_watchlist;
    }

    public static void setWatchlistSubscription(quotes.QuotesPageSubscription subscription) {
        s_watchlist = subscription;
    }

    public static BaseSubscription<?> get(atws.shared.activity.base.SubscriptionKey key) {
        return key == null ? null : s_screens.get(key);
    }

    /**
     * The key that the screens of one activity share.
     */
    public BaseSubscription.SubscriptionContext keyFor(BaseSubscription.SubscriptionContext activityKey) {
        return new BaseSubscription.SubscriptionContext("shared/" + (activityKey == null ? "" : activityKey.getKey()));
    }

    public static void setScreenOn(boolean on) {
        s_screenOn = on;
    }

    public static void setListener(SessionListener listener) {
        s_listener = listener;
    }

    @Override
    public void subscribe() {
        if (s_screenOn) {
            super.subscribe();
        }
    }
}
