package app.attrs;

import atws.shared.app.Subscriptions;

/**
 * The subscriptions of the platform's own data. While the screen is off, none subscribes.
 */
public class SubscriptionRegistrar extends Subscriptions {
    private static volatile boolean s_screenOn = true;
    private static SessionListener s_listener;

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
