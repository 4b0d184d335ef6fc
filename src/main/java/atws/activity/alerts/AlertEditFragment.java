/*
 * Edits one alert held by the EditableAlertDelegate of its AlertEditSubscription. On creation the
 * delegate receives either alert data from the intent or a load by id. Condition taps and the add
 * button send a copy of a condition to ConditionEditActivity, and the result is written back into
 * the delegate at its index. Save copies the typed fields into the delegate before asking the
 * subscription to save. onAlertChanged is the one redraw path: it runs after setup and whenever
 * the delegate reports a change through AlertDelegate.View.
 */
package atws.activity.alerts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import alertcore.AlertDelegate;
import alertcore.ConditionModel;
import alertcore.EditableAlertDelegate;
import alertfilter.AlertFilter;
import alerts.AConditionWrapper;
import alerts.AlertData;
import alerts.AlertEditSubscription;
import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import condition.AlertCondition;
import condition.ConditionType;
import utils.DateFormatter;

/**
 * The alert's name, message, conditions and options; a tap on a condition edits it, and save sends
 * the alert to the server.
 */
public class AlertEditFragment extends BaseFragment<AlertEditSubscription> implements AlertDelegate.View {
    /**
     * The request code that lets onActivityResultGuarded pick out results from the condition
     * editor.
     */
    private static final int EDIT_CONDITION = 1;
    private ArrayAdapter<String> m_conditions;
    /** The state whose alert the fields show: they are filled once it arrives, and keep what the user types after. */
    private AlertDelegate.State m_shown;

    @Override
    public AlertEditSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new AlertEditSubscription(key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alert_edit, container, false);
    }

    /**
     * It goes through getOrCreateSubscription, so it works even before anything else has created
     * the subscription.
     */
    private EditableAlertDelegate delegate() {
        return getOrCreateSubscription().delegate;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        m_conditions = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1);
        ListView conditions = view.findViewById(R.id.alert_conditions);
        conditions.setAdapter(m_conditions);
        // The tapped row's position is passed as the index, so the edited condition replaces that
        // same entry.
        conditions.setOnItemClickListener((parent, item, position, id) -> editCondition(delegate().conditions().get(position).builder(), position));
        // A new condition starts as TIME ">=" one hour ahead (3600000 ms = 60 minutes from now),
        // with index equal to the current count, one past the last row.
        view.findViewById(R.id.alert_add_condition).setOnClickListener(v -> editCondition(new AlertCondition.Builder().setType(ConditionType.TIME.code())
                .setOperator(">=").setValue(DateFormatter.format(System.currentTimeMillis() + 3600000L)), delegate().conditions().size()));
        view.findViewById(R.id.alert_save).setOnClickListener(v -> save());
        Intent intent = getActivity().getIntent();
        AlertData data = (AlertData) intent.getSerializableExtra(AlertEditActivity.EXTRA_ALERT_DATA);
        // Intent data is applied only while the delegate holds no alert, so a recreated screen
        // keeps the delegate's alert. In every other case, including data arriving after an alert
        // is already held, the id extra is loaded; a missing id (-1) loads with null.
        if (data != null && delegate().alert() == null) {
            delegate().edit(data);
        } else {
            long id = intent.getLongExtra(AlertEditActivity.EXTRA_ALERT_ID, -1);
            getOrCreateSubscription().load(id < 0 ? null : id, false, false);
        }
        // Drawn once here because the view now exists; later redraws come from the delegate.
        onAlertChanged(delegate());
    }

    private void editCondition(AlertCondition.Builder condition, int index) {
        // A new builder is filled from the built condition's type, operator, value, conid, symbol
        // and mode, so the editor works on its own builder and not on the one in the list.
        AlertCondition copy = condition.build();
        ConditionModel model = new ConditionModel(new AlertCondition.Builder().setType(copy.type().code()).setOperator(copy.operator())
                .setValue(copy.value()).setConid(copy.conid()).setSymbol(copy.symbol()).setMode(copy.mode()), index);
        // The model travels as a Serializable extra, and the edited one comes back through
        // onActivityResultGuarded.
        startActivityForResult(new Intent(getActivity(), ConditionEditActivity.class).putExtra(ConditionEditActivity.EXTRA_MODEL, model), EDIT_CONDITION);
    }

    private void save() {
        View view = getView();
        // Typed name, message and the two checkboxes reach the delegate only here, at save time,
        // not while the user types.
        delegate().setTitle(((EditText) view.findViewById(R.id.alert_name)).getText().toString());
        delegate().setMessage(((EditText) view.findViewById(R.id.alert_message)).getText().toString());
        delegate().setSelection(new AlertFilter(((CheckBox) view.findViewById(R.id.alert_active)).isChecked(),
                ((CheckBox) view.findViewById(R.id.alert_repeat)).isChecked()));
        getSubscription().save(true, null, true, null, getSubscription().getCallback());
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        // A cancelled edit or a result without data leaves the conditions unchanged.
        if (requestCode == EDIT_CONDITION && resultCode == Activity.RESULT_OK && data != null) {
            ConditionModel model = (ConditionModel) data.getSerializableExtra(ConditionEditActivity.EXTRA_MODEL);
            // The index is the one chosen in editCondition: the tapped row's position, or the
            // list's size for a new condition.
            delegate().setCondition(model.index(), model.condition());
        }
    }

    @Override
    public void onAlertChanged(AlertDelegate alertDelegate) {
        View view = getView();
        // Delegate changes can arrive before the view exists or after it is gone; then nothing is
        // drawn.
        if (view == null) {
            return;
        }
        EditableAlertDelegate delegate = delegate();
        AlertDelegate.AlertState state = delegate.getState();
        // Fields are filled only when the state enters LOADED or NEW, so later redraws in the same
        // state keep what the user typed. For example, LOADING then LOADED fills the fields once;
        // if the state goes to SAVING and back to LOADED, they are filled again.
        if ((state.state() == AlertDelegate.State.LOADED || state.state() == AlertDelegate.State.NEW) && state.state() != m_shown) {
            ((EditText) view.findViewById(R.id.alert_name)).setText(delegate.title());
            ((EditText) view.findViewById(R.id.alert_message)).setText(delegate.message());
            ((CheckBox) view.findViewById(R.id.alert_active)).setChecked(delegate.getSelection().get(AlertFilter.ACTIVE));
            ((CheckBox) view.findViewById(R.id.alert_repeat)).setChecked(delegate.getSelection().get(AlertFilter.REPEAT));
        }
        // Recorded on every call, whatever the state, so the check above sees each change of
        // state.
        m_shown = state.state();
        // The flags are indexed by the same AlertFilter constants that index the selection.
        boolean[] enabled = delegate.getEnabledFlags();
        view.findViewById(R.id.alert_active).setEnabled(enabled[AlertFilter.ACTIVE]);
        view.findViewById(R.id.alert_repeat).setEnabled(enabled[AlertFilter.REPEAT]);
        // The condition rows are rebuilt in full from each condition's toString on every change.
        m_conditions.clear();
        for (AConditionWrapper condition : delegate.conditions()) {
            m_conditions.add(condition.condition().toString());
        }
        TextView status = view.findViewById(R.id.alert_status);
        // An error wins; otherwise the triggered text shows when an update exists and is
        // triggered; otherwise the status is empty.
        status.setText(state.error() != null ? state.error()
                : delegate.update() != null && delegate.update().triggered() ? getString(R.string.ALERT_TRIGGERED) : "");
        // Save stays off while saving or loading, so a second save cannot start and nothing is
        // saved before the load ends.
        view.findViewById(R.id.alert_save).setEnabled(state.state() != AlertDelegate.State.SAVING && state.state() != AlertDelegate.State.LOADING);
    }
}
