/*
 * Lists the notifications of a FYI subscription as text rows and opens one on a tap.
 * onViewCreatedGuarded creates the adapter, wires the click and registers bindTable as the model's
 * listener, so each model change rebuilds the rows. bindTable keeps m_rows in the same order as
 * the adapter, and the click handler indexes m_rows by position. A tap marks the notification read
 * through AppClient and shows its message in ImpactDisclaimerBottomSheetDialog.
 */
package atws.impact.fyi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import app.attrs.AppClient;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.fyi.FyiListTableModel;
import atws.shared.ui.table.BaseTableAdapter;
import atws.ui.table.TableListFragment;
import fyi.FyiSubscriptionBase;
import notification.Notification;

/**
 * The user's notifications, the newest first, the unread marked; a tap marks one read and shows
 * its message in the disclaimer sheet.
 */
public class ImpactFyiFragment extends TableListFragment<FyiSubscriptionBase<?>> {
    private ArrayAdapter<String> m_adapter;
    /**
     * Empty until bindTable copies the model's rows.
     */
    private List<Notification> m_rows = List.of();

    @Override
    public FyiSubscriptionBase<?> createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new FyiSubscriptionBase(key) {
        };
    }

    @Override
    public BaseTableAdapter adapter() {
        return null;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.impact_fyi_list, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        m_adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.fyi_list)).setOnItemClickListener((parent, item, position, id) -> {
            // The position matches m_rows because bindTable fills the adapter from m_rows in the
            // same order.
            Notification notification = m_rows.get(position);
            AppClient.getInstance().notifications().markRead(notification.id());
            ImpactDisclaimerBottomSheetDialog.Companion.newInstance(notification.message()).show(getChildFragmentManager(), "fyi_disclaimer");
        });
        getOrCreateSubscription().getFyiModel().setListener(this::bindTable);
    }

    @Override
    public void bindTable() {
        ListView list = (ListView) findViewById(R.id.fyi_list);
        FyiSubscriptionBase<?> subscription = getSubscription();
        // Returns early if the view or the subscription does not exist yet; m_adapter is only set
        // once the view has been created.
        if (list == null || subscription == null) {
            return;
        }
        FyiListTableModel model = subscription.getFyiModel();
        m_rows = model.rows();
        m_adapter.clear();
        for (Notification notification : m_rows) {
            // Unread rows get a bullet prefix: an unread "Fill" shows as "● Fill" and a read one
            // as "Fill".
            m_adapter.add((notification.isRead() ? "" : "● ") + notification.title());
        }
        list.setAdapter(m_adapter);
        // The empty message shows only when there are no rows and the model reports
        // NO_NOTIFICATIONS; any other empty status keeps it hidden.
        findViewById(R.id.fyi_empty).setVisibility(m_rows.isEmpty() && model.emptyStatus() == FyiListTableModel.EmptyStatus.NO_NOTIFICATIONS ? View.VISIBLE : View.GONE);
    }

    @Override
    public void unbindTable() {
        ListView list = (ListView) findViewById(R.id.fyi_list);
        if (list != null) {
            list.setAdapter(null);
        }
    }
}
