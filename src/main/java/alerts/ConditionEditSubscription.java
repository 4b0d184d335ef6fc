/*
 * Subscription for the condition-editing screen. It owns a ConditionEditDelegate built around a
 * given ConditionModel and passes every input, value, validation and model call on to it.
 * subscribe and unsubscribe are empty, so starting or stopping this subscription does nothing by
 * itself. Registration with SubscriptionRegistrar happens in the constructor before the delegate
 * exists.
 */
package alerts;

import atws.activity.alerts.ConditionEditActivity;
import atws.shared.activity.base.ActivitySubscription;
import atws.shared.activity.base.BaseSubscription;

import app.attrs.SubscriptionRegistrar;

import control.ConditionOperand;

import conditions.ConditionInput;

import alertcore.ConditionEditDelegate;
import alertcore.ConditionEditListener;
import alertcore.ConditionModel;

public class ConditionEditSubscription extends ActivitySubscription<ConditionEditActivity> implements ConditionEditListener {

    public final ConditionEditDelegate delegate;

    public ConditionEditSubscription(BaseSubscription.SubscriptionContext context, ConditionModel model) {
        super(context);
        SubscriptionRegistrar.register(this);
        // The delegate gets this subscription as its listener. Because the field is final, the
        // same delegate serves the whole life of the subscription.
        delegate = new ConditionEditDelegate(this, model);
    }

    /**
     * No-op, like unsubscribe below; all work is done through the delegate calls.
     */
    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
    }

    @Override
    public void setInput(ConditionInput input) {
        delegate.setInput(input);
    }

    @Override
    public void setSelectedIndex(int index) {
        delegate.setSelectedIndex(index);
    }

    @Override
    public String getFirstValue() {
        return delegate.getFirstValue();
    }

    @Override
    public String getSecondValue() {
        return delegate.getSecondValue();
    }

    @Override
    public void setValues(String f, String s, String p) {
        // The three strings go to the delegate unchanged and in the same order; how they are read
        // is up to the delegate.
        delegate.setValues(f, s, p);
    }

    public double adjustValue(double d) {
        return delegate.adjust(d);
    }

    public int getCount() {
        return delegate.getCount();
    }

    public ConditionOperand getOperand() {
        return delegate.getOperand();
    }

    public boolean isValid() {
        return delegate.isValid();
    }

    public double getTotal() {
        return delegate.getTotal();
    }

    public void setModel(ConditionModel newModel) {
        // Swaps the model inside the existing delegate; the delegate object itself does not
        // change.
        delegate.setModel(newModel);
    }

    @Override
    public void setKey(String cls) {
        delegate.setKey(cls);
    }
}
