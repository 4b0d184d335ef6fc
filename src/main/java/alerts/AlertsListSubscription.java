/*
 * Links the alerts list screen to a supplied AlertsListDelegate, which handles subscribing,
 * unsubscribing and refreshing. The inherited alertDelegate is a plain AlertDelegate. Attaching a
 * view refreshes the list and then runs the base attach logic. Binding and unbinding cast the view
 * to the list fragment to attach or detach its table.
 */
package alerts;

import atws.activity.alerts.AlertsListActivity;
import atws.activity.alerts.AlertsListFragment;
import atws.activity.base.ActivityDelegate;
import atws.shared.activity.base.ActivitySubscription;
import atws.shared.activity.base.BaseSubscription;

import app.attrs.SubscriptionRegistrar;
import utils.AppLogger;

import alertcore.AlertDelegate;
import alertcore.AlertsListDelegate;
import alertcore.AlertsListListener;


public class AlertsListSubscription extends AlertSubscription<AlertsListActivity> implements AlertsListListener {

    public AlertsListDelegate delegate;

    public AlertsListSubscription(AlertsListDelegate delegate, BaseSubscription.SubscriptionContext context) {
        super(context);
        // Registration happens before the list delegate is stored, and the field is only assigned
        // on the next line.
        SubscriptionRegistrar.register(this);
        this.delegate = delegate;
    }

    @Override
    public void onViewAttached(ActivityDelegate av) {
        // The refresh comes first, so the list is updated before the superclass attach logic runs.
        delegate.refresh();
        super.onViewAttached(av);
    }

    @Override
    public AlertDelegate createDelegate(ActivitySubscription<?> sub) {
        return new AlertDelegate(sub);
    }

    public AlertsListDelegate getDelegate() {
        return delegate;
    }

    /**
     * Any view passed here must be an AlertsListFragment, or the cast throws ClassCastException;
     * unbindView has the same requirement.
     */
    @Override
    public void bindView(ActivityDelegate view) {
        ((AlertsListFragment) view).bindTable();
    }

    @Override
    public void unbindView(ActivityDelegate view) {
        ((AlertsListFragment) view).unbindTable();
    }

    @Override
    public void subscribe() {
        // Subscription goes through the supplied list delegate, not the inherited alertDelegate.
        delegate.subscribe();
        AppLogger.log("Alerts subscribed", true);
    }

    @Override
    public void unsubscribe() {
        delegate.unsubscribe();
        AppLogger.log("Alerts unsubscribed", true);
    }
}
