/*
 * Edits one alert condition held by a ConditionEditSubscription built from the ConditionModel
 * extra. The type button cycles the condition's type and resets the model. The operator button
 * keeps the typed values and moves to the next operator. The subscription sends values back
 * through showValues, as this fragment's ConditionInput. done checks the condition and first looks
 * up the instrument when the typed symbol changed, then retries. It then returns the model as the
 * activity's result and finishes.
 */
package atws.activity.alerts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import alertcore.ConditionEditDelegate;
import alertcore.ConditionModel;
import alerts.ConditionEditSubscription;
import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import condition.AlertCondition;
import condition.ConditionType;
import conditions.ConditionInput;
import control.ConditionOperand;

/**
 * The type, operator and value of one condition: the price of the instrument of a symbol, or a
 * date and a time of day. Done returns the condition when it is valid, else tells why not.
 */
public class ConditionEditFragment extends BaseFragment<ConditionEditSubscription> implements ConditionInput {

    @Override
    public ConditionEditSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        // The model comes from the launching intent, and its index is carried through unchanged
        // for the caller.
        return new ConditionEditSubscription(key, (ConditionModel) getActivity().getIntent().getSerializableExtra(ConditionEditActivity.EXTRA_MODEL));
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.condition_edit, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        ConditionEditSubscription subscription = getOrCreateSubscription();
        view.findViewById(R.id.condition_type).setOnClickListener(v -> {
            ConditionType[] types = ConditionType.values();
            // Types follow ConditionType.values() in order, and the last wraps back to the first.
            ConditionType next = types[(subscription.getOperand().type().ordinal() + 1) % types.length];
            // Switching type drops the operator, value and symbol, keeping only the new type, the
            // first operator and the original index.
            subscription.setModel(new ConditionModel(new AlertCondition.Builder().setType(next.code()).setOperator(ConditionEditDelegate.OPERATORS[0]),
                    subscription.delegate.model().index()));
            showOperand();
        });
        view.findViewById(R.id.condition_operator).setOnClickListener(v -> {
            // Typed values are stored before the operator changes, so the redraw that follows does
            // not lose them.
            takeValues();
            // Wraps at getCount(): with 3, index 2 goes back to 0.
            subscription.setSelectedIndex((subscription.delegate.selectedIndex() + 1) % subscription.getCount());
            // Re-registers this fragment as the subscription's ConditionInput, the interface
            // through which showValues receives the values and the operator.
            subscription.setInput(this);
        });
        view.findViewById(R.id.condition_done).setOnClickListener(v -> done());
        showOperand();
        subscription.setInput(this);
    }

    /**
     * The condition's type, and what it compares: the time of day or the instrument's symbol.
     */
    private void showOperand() {
        View view = getView();
        ConditionOperand operand = getSubscription().getOperand();
        boolean time = operand.type() == ConditionType.TIME;
        ((TextView) view.findViewById(R.id.condition_type)).setText(time ? R.string.ALERT_CONDITION_TIME : R.string.ALERT_CONDITION_PRICE);
        ((TextView) view.findViewById(R.id.condition_operand)).setText(operand.toString());
        ((EditText) view.findViewById(R.id.condition_instrument)).setText(operand.symbol());
        // A time condition hides the instrument field and shows the second value field; a price
        // condition does the reverse.
        view.findViewById(R.id.condition_instrument).setVisibility(time ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.condition_second).setVisibility(time ? View.VISIBLE : View.GONE);
    }

    private void takeValues() {
        View view = getView();
        // Both values are trimmed; the third argument is left null.
        getSubscription().setValues(((EditText) view.findViewById(R.id.condition_first)).getText().toString().trim(),
                ((EditText) view.findViewById(R.id.condition_second)).getText().toString().trim(), null);
    }

    private void done() {
        ConditionEditSubscription subscription = getSubscription();
        takeValues();
        TextView invalid = (TextView) findViewById(R.id.condition_invalid);
        // Upper-casing in Locale.US keeps the comparison with the operand's symbol independent of
        // the device locale.
        String symbol = ((EditText) findViewById(R.id.condition_instrument)).getText().toString().trim().toUpperCase(Locale.US);
        // The lookup runs only for a price condition whose non-empty symbol differs from the
        // current one. On success, done runs again and passes this branch once the operand's
        // symbol matches what was typed; on failure, the error is shown.
        if (subscription.getOperand().type() == ConditionType.PRICE && !symbol.isEmpty() && !symbol.equals(subscription.getOperand().symbol())) {
            // the instrument of the symbol first, then the condition again
            subscription.delegate.findInstrument(symbol, () -> {
                showOperand();
                done();
            }, error -> {
                invalid.setText(error);
                invalid.setVisibility(View.VISIBLE);
            });
            // The result is left to the lookup's callbacks.
            return;
        }
        // The message shown depends on the type: a time or a price error.
        if (!subscription.isValid()) {
            invalid.setText(subscription.getOperand().type() == ConditionType.TIME ? R.string.ALERT_CONDITION_INVALID_TIME : R.string.ALERT_CONDITION_INVALID_PRICE);
            invalid.setVisibility(View.VISIBLE);
            return;
        }
        if (subscription.getOperand().type() == ConditionType.PRICE) {
            // For price, the value is replaced by adjustValue(getTotal()) and the second field is
            // cleared before the model is returned.
            subscription.setValues(String.valueOf(subscription.adjustValue(subscription.getTotal())), "", null);
        }
        ConditionEditDelegate delegate = subscription.delegate;
        // The model, with the values set above, returns under EXTRA_MODEL, where AlertEditFragment
        // reads it.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(ConditionEditActivity.EXTRA_MODEL, delegate.model()));
        getActivity().finish();
    }

    /**
     * A negative selectedIndex shows "?" as the operator.
     */
    @Override
    public void showValues(String first, String second, int selectedIndex) {
        View view = getView();
        // Values can arrive when there is no view; then they are ignored.
        if (view == null) {
            return;
        }
        ((EditText) view.findViewById(R.id.condition_first)).setText(first);
        ((EditText) view.findViewById(R.id.condition_second)).setText(second);
        ((TextView) view.findViewById(R.id.condition_operator)).setText(selectedIndex < 0 ? "?" : ConditionEditDelegate.OPERATORS[selectedIndex]);
    }
}
