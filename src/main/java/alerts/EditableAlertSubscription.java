/*
 * Shared base for alert screens that edit an alert. It narrows the inherited delegate to an
 * EditableAlertDelegate and forwards filter, selection, update, ID, title, reset, subscription and
 * save calls to it. isAutoSubscribe reports false for every subclass that does not override it.
 * The one-argument constructor registers by passing true.
 */
package alerts;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;

import alertfilter.AlertFilter;

import java.util.List;

import alertcore.AlertUpdate;
import alertcore.EditableAlertDelegate;
import alertcore.EditableAlertListener;

public abstract class EditableAlertSubscription<T extends BaseActivity> extends AlertSubscription<T> implements EditableAlertListener {

    public EditableAlertDelegate delegate;

    public EditableAlertSubscription(BaseSubscription.SubscriptionContext context) {
        this(context, true);
    }

    public EditableAlertSubscription(BaseSubscription.SubscriptionContext context, boolean isRegister) {
        super(context, isRegister);
        // By this point the base constructor has already built alertDelegate through
        // createDelegate, so every subclass must return an EditableAlertDelegate there or
        // construction fails with ClassCastException. Both fields then refer to the same object.
        delegate = (EditableAlertDelegate) getAlertDelegate();
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public AlertFilter getFilter() {
        return delegate.getFilter();
    }

    @Override
    public boolean[] getEnabledFlags() {
        return delegate.getEnabledFlags();
    }

    public void setTitle(String title) {
        delegate.setTitle(title);
    }

    @Override
    public AlertFilter getSelection() {
        return delegate.getSelection();
    }

    @Override
    public void subscribe() {
        delegate.subscribe();
    }

    @Override
    public void unsubscribe() {
        delegate.unsubscribe();
    }

    @Override
    public boolean isAutoSubscribe() {
        // Fixed false here, in contrast to the base subscription default that this method
        // overrides.
        return false;
    }

    @Override
    public void setUpdate(AlertUpdate update) {
        delegate.setUpdate(update);
    }

    public void setAlertId(Long alertId) {
        delegate.setAlertId(alertId);
    }

    @Override
    public List<Integer> getAlertIds() {
        return delegate.getAlertIds();
    }

    public void save(boolean launchStatusLoader, AlertFilter overrideFilter, boolean finish, Boolean adminMsgFlag, Runnable saveCallback) {
        // All five arguments reach the delegate unchanged. adminMsgFlag is a boxed Boolean and may
        // be null, which is passed along as is.
        delegate.save(launchStatusLoader, overrideFilter, finish, adminMsgFlag, saveCallback);
    }
}
