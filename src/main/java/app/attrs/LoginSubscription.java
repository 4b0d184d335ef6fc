package app.attrs;

/**
 * The session's view of the screen: while it is off, the session keeps its subscriptions off; the
 * listener is the screen that shows the session.
 */
public interface LoginSubscription {
    void setScreenOn(boolean on);

    void setListener(SessionListener listener);

    /**
     * The login screen's class.
     */
    static Class<? extends android.app.Activity> isAuthActivityClass() {
        return control.AppContext.instance().config().loginActivityClass();
    }
}
