package atws.shared.activity.base;

import atws.shared.app.Subscriptions;

/**
 * A screen's subscription of server data, of a screen of type T.
 */
public abstract class BaseSubscription<T> implements Subscriptions.Subscription {
}
