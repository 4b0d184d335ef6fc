/*
 * Shows the account's orders in a list whose adapter reads a live orders table model. While the
 * fragment is resumed it listens to the model and asks it for orders, and each model update
 * re-sorts the adapter on the UI thread. The sort sheet stores the sort type in app settings, and
 * the type is read back when the sheet closes. The sheet's toggles flip the stored filled and
 * cancelled flags and then re-sort.
 */
package atws.activity.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseFragment;
import atws.activity.base.EmptySubscription;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.orders.PortfolioOrdersSortType;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.UserPersistentStorage;
import liveorders.LiveOrdersTableModel;

/**
 * The orders page of the portfolio: the account's orders from the server, sorted as the user
 * chose in the sort sheet, which also shows or hides the filled and cancelled orders.
 */
public class PortfolioOrdersFragment extends BaseFragment<EmptySubscription> implements PortfolioOrdersSortDialog.FilterToggleListener {
    private final LiveOrdersTableModel m_model = new LiveOrdersTableModel();
    /**
     * Kept in a field so that removeListener on pause gets the same Runnable instance that
     * addListener got on resume.
     */
    private final Runnable m_onOrders = this::showOrders;
    /**
     * Null until onViewCreatedGuarded runs, which is why showOrders checks it.
     */
    private PortfolioOrdersAdapter m_adapter;

    @Override
    public EmptySubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new EmptySubscription(key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.portfolio_orders, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        RecyclerView list = view.findViewById(R.id.orders_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        m_adapter = new PortfolioOrdersAdapter(this, m_model);
        list.setAdapter(m_adapter);
        view.findViewById(R.id.orders_sort).setOnClickListener(v -> showSortDialog());
    }

    @Override
    public void onResumeGuarded() {
        // Listening starts before the request, so an answer to this request is not missed.
        m_model.addListener(m_onOrders);
        m_model.request();
    }

    @Override
    public void onPauseGuarded() {
        // No updates arrive while the fragment is paused; the next resume requests the orders
        // again.
        m_model.removeListener(m_onOrders);
    }

    private void showOrders() {
        if (m_adapter != null) {
            // The listener's thread is not assumed, so the re-sort is posted to the UI thread,
            // where adapter changes belong.
            atws.shared.app.BaseTwsPlatform.runOnUiThread(m_adapter::reapplySort);
        }
    }

    /**
     * The sort sheet; when it closes, the list takes the chosen sort.
     */
    public PortfolioOrdersSortDialog showSortDialog() {
        PortfolioOrdersSortDialog dialog = new PortfolioOrdersSortDialog(this, requireActivity(), false);
        dialog.setOnDismissListener(d -> {
            // Read back from settings when the sheet closes, so the list takes whatever the sheet
            // stored, even if the user changed nothing.
            PortfolioOrdersSortType sortType = AppSettings.instance.getPortfolioOrdersSortType();
            m_adapter.updateSortType(sortType);
        });
        dialog.show();
        return dialog;
    }

    @Override
    public void onShowFilledToggled() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        // Flips the stored flag, then re-sorts so the list follows the new setting.
        storage.setShowFilledOrders(!storage.isShowFilledOrders());
        m_adapter.reapplySort();
    }

    @Override
    public void onShowCancelledToggled() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        storage.setShowCancelledOrders(!storage.isShowCancelledOrders());
        m_adapter.reapplySort();
    }
}
