/*
 * Shows a list of orders, trades or recurring-investment orders in one recycler view, switched
 * with tabs. The current page is kept in m_page, and request asks the shared table model for that
 * page's data. The model's change callback is registered in onResume and removed in onPause. Each
 * callback re-sorts the adapter on the UI thread. Tab clicks, launchpad clicks and order
 * submissions all go through processTradeLaunchpadClick or request, so the tab selection and the
 * requested data follow m_page.
 */
package atws.activity.liveorders;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import atws.activity.base.BaseFragment;
import atws.activity.base.EmptySubscription;
import atws.activity.main.RootContainerActivity;
import atws.app.R;
import resources.StringResources;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.orderstrades.OrdersTradesPageType;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import liveorders.LiveOrdersTableAdapter;
import liveorders.LiveOrdersTableModel;

/**
 * The orders and trades of the account, and its recurring investments' orders, a page each;
 * opened on the page of the "atws.orders.page" extra, alone when "atws.orders.single" is set.
 */
public class OrdersTradesFragment extends BaseFragment<EmptySubscription> implements RootContainerActivity.RootFragment {
    private final LiveOrdersTableModel m_model = new LiveOrdersTableModel();
    /**
     * Kept in a field so that removeListener gets the same instance that addListener registered; a
     * fresh method reference would not match.
     */
    private final Runnable m_onData = this::showRows;
    private LiveOrdersTableAdapter m_adapter;
    private TabLayout m_tabs;
    private OrdersTradesPageType m_page = OrdersTradesPageType.ORDERS;

    @Override
    public EmptySubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new EmptySubscription(key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.orders_trades, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.getString("atws.orders.page") != null) {
            // valueOf throws IllegalArgumentException for a name that is not an
            // OrdersTradesPageType constant.
            m_page = OrdersTradesPageType.valueOf(args.getString("atws.orders.page"));
        }
        RecyclerView list = view.findViewById(R.id.orders_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        m_adapter = new LiveOrdersTableAdapter(this, m_model, R.layout.portfolio_order_row, 0);
        list.setAdapter(m_adapter);
        m_tabs = view.findViewById(R.id.tabs);
        m_tabs.addTab(m_tabs.newTab().setText(R.string.ORDERS).setTag(OrdersTradesPageType.ORDERS));
        m_tabs.addTab(m_tabs.newTab().setText(R.string.TRADES).setTag(OrdersTradesPageType.TRADES));
        // The recurring tab exists only while recurring investments are enabled, so a RECURRING
        // page without that tab selects nothing.
        if (RecurringInvestmentManager.instance().isEnabled()) {
            m_tabs.addTab(m_tabs.newTab().setText(R.string.RECURRING).setTag(OrdersTradesPageType.RECURRING));
        }
        m_tabs.setVisibility(args != null && args.getBoolean("atws.orders.single") ? View.GONE : View.VISIBLE);
        // Done before the listener is attached, so this initial selection does not trigger a
        // second request.
        selectPageTab();
        m_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab carries its page type as its tag, which is how a click is mapped back
                // to a page.
                processTradeLaunchpadClick((OrdersTradesPageType) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public void earlySubscriptionInit() {
        getOrCreateSubscription();
    }

    @Override
    public void onResumeGuarded() {
        m_model.addListener(m_onData);
        // Requests on every resume, so returning to the page refreshes it.
        request();
    }

    @Override
    public void onPauseGuarded() {
        m_model.removeListener(m_onData);
    }

    private void request() {
        // TRADES maps to "trades" and RECURRING to "recurring"; any other page, ORDERS included,
        // maps to "orders".
        m_model.request(m_page == OrdersTradesPageType.TRADES ? "trades" : m_page == OrdersTradesPageType.RECURRING ? "recurring" : "orders");
    }

    private void showRows() {
        // The model may call back off the UI thread, so the adapter work is posted; m_adapter is
        // null until the view exists.
        BaseTwsPlatform.runOnUiThread(() -> {
            if (m_adapter != null) {
                m_adapter.reapplySort();
            }
        });
    }

    public OrdersTradesPageType page() {
        return m_page;
    }

    /**
     * Shows the page of the launchpad's counter.
     */
    @Override
    public boolean processTradeLaunchpadClick(OrdersTradesPageType action) {
        // Ignoring the current page stops a loop: selectPageTab fires onTabSelected, which calls
        // back here with the page that is already set.
        if (action != null && action != m_page) {
            m_page = action;
            request();
            if (m_tabs != null) {
                selectPageTab();
            }
        }
        // Reports the click as handled even when the page was unchanged or null.
        return true;
    }

    private void selectPageTab() {
        // Compares tags by identity, which is valid because they are enum constants.
        for (int i = 0; i < m_tabs.getTabCount(); i++) {
            if (m_tabs.getTabAt(i).getTag() == m_page) {
                m_tabs.selectTab(m_tabs.getTabAt(i));
            }
        }
    }

    @Override
    public String getTitle() {
        return StringResources.getString(R.string.ORDERS_TRADES);
    }

    @Override
    public boolean isNavigationRoot() {
        // A page opened alone is not a navigation root; without arguments it is one.
        return getArguments() == null || !getArguments().getBoolean("atws.orders.single");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public Boolean onNavMenuClick(View view) {
        return false;
    }

    @Override
    public boolean orderSubmitSnackbarAction() {
        // After an order is submitted, the current page is fetched again.
        request();
        return true;
    }

    @Override
    public boolean startSearch(Activity activity) {
        return false;
    }
}
