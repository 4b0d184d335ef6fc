/*
 * Lists the alerts held by the AlertsListDelegate behind an AlertsListSubscription.
 * createSubscription links the delegate to report to its subscription. bindTable rebuilds the rows
 * from the delegate and keeps the alert list so that a tapped position maps to an alert's id, and
 * unbindTable detaches the adapter. A tap opens AlertEditActivity with the alert's id, and the add
 * button opens it with no extras.
 */
package atws.activity.alerts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import alertcore.AlertUpdate;
import alertcore.AlertsListDelegate;
import alerts.AlertsListSubscription;
import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import resources.StringResources;

/**
 * The list of the user's alerts: each with its name, its conditions' count and whether it is
 * active and has fired.
 */
public class AlertsListFragment extends BaseFragment<AlertsListSubscription> {
    private ArrayAdapter<String> m_adapter;
    /**
     * Kept in the same order as the adapter's rows, so a row's position indexes it directly.
     */
    private List<AlertUpdate> m_alerts = List.of();

    @Override
    public AlertsListSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        AlertsListDelegate delegate = new AlertsListDelegate();
        AlertsListSubscription subscription = new AlertsListSubscription(delegate, key);
        // The listener is set after construction because the subscription needs the delegate to
        // exist first; the two then refer to each other.
        delegate.setListener(subscription);
        return subscription;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alerts_list, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        // The adapter is made here but attached only in bindTable, so the list has no adapter
        // until then.
        m_adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.alerts_list)).setOnItemClickListener((parent, item, position, id) ->
                startActivity(new Intent(getActivity(), AlertEditActivity.class).putExtra(AlertEditActivity.EXTRA_ALERT_ID, (long) m_alerts.get(position).id())));
        // With no extras, the editor finds no data and no id (-1) and loads with null.
        view.findViewById(R.id.alerts_add).setOnClickListener(v -> startActivity(new Intent(getActivity(), AlertEditActivity.class)));
    }

    public void bindTable() {
        ListView list = (ListView) findViewById(R.id.alerts_list);
        AlertsListSubscription subscription = getSubscription();
        // Nothing is drawn when the view is gone or no subscription exists yet.
        if (list == null || subscription == null) {
            return;
        }
        m_alerts = subscription.getDelegate().alerts();
        m_adapter.clear();
        for (AlertUpdate alert : m_alerts) {
            // Triggered wins over active: an alert that is both active and triggered shows
            // ALERT_TRIGGERED.
            m_adapter.add(alert.name() + " · " + StringResources.getString(alert.triggered() ? R.string.ALERT_TRIGGERED : alert.active() ? R.string.ALERT_ACTIVE : R.string.ALERT_INACTIVE));
        }
        list.setAdapter(m_adapter);
        // The empty label appears only once the delegate reports it has loaded and the list is
        // empty, so it does not show while the alerts are still loading.
        findViewById(R.id.alerts_empty).setVisibility(subscription.getDelegate().isLoaded() && m_alerts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void unbindTable() {
        ListView list = (ListView) findViewById(R.id.alerts_list);
        if (list != null) {
            // Detaches the adapter; bindTable attaches it again.
            list.setAdapter(null);
        }
    }
}
