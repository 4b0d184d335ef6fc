/*
 * Bottom sheet that lists recent records and starts the order search, orders/trades, recurring
 * investment and contract details screens. Its subscription is looked up lazily in
 * SubscriptionRegistrar under a key named after the runtime class, and created by the subclass
 * when the registry has none. The view is built in order: onCreateViewGuarded inflates m_content,
 * then onViewCreated calls initUI and initAdapter, which read views from it. Lifecycle events are
 * forwarded to an ActivityLifecycleLogic created in onCreate, and the navigation handlers dismiss
 * the sheet.
 */
package atws.activity.portfolio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.ActivityLifecycleLogic;
import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.RoRwSwitchLogic;
import atws.shared.logos.CompanyLogoLoader;
import atws.shared.orderstrades.OrdersTradesPageType;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.Action;
import atws.shared.util.IntentUtils;
import atws.shared.util.OrdersTradesIntentBuilder;

import app.attrs.SubscriptionRegistrar;

import control.AppContext;
import control.Record;

import activity.ActivityTracker;

import contractdetails.ContractDetailsData;

import java.util.List;

import contractparams.ContractDetailsBuilder;

import k1.TradeLaunchpadClickHandler;

import browser.BrowserLauncher;
import ssoserver.SsoAction;
import atws.shared.ui.component.Toasts;

public abstract class BaseTradeLaunchpadFragment<T extends BasePortfolioActivity> extends TwsBottomSheetDialogFragment implements PortfolioActivityCallbacks {

    public static final String TAG = "trade_launchpad";
    public static final CompanyLogoLoader.CompanyLogoType RECENT_COMPANY_LOGO_TYPE = CompanyLogoLoader.CompanyLogoType.WHITE;
    /**
     * Built when the instance is constructed from the runtime class name, so each subclass has its
     * own registry entry.
     */
    private final BaseSubscription.SubscriptionContext m_subscriptionKey = new BaseSubscription.SubscriptionContext(getClass().getName());
    /**
     * Set through setSubscription or filled lazily by getSubscription.
     */
    public T m_subscription;
    public PortfolioRecordAdapter<?> m_recentsAdapter;
    public View m_content;
    private RecyclerView m_recentRecyclerView;
    private View m_recentPanel;
    private ActivityLifecycleLogic m_logic;

    public abstract PortfolioRecordAdapter createRecentAdapter(List<Record> aRecords, Context aContext, T aSubscription);

    public abstract T createSubscription(BaseSubscription.SubscriptionContext aKey);

    @Override
    public abstract BasePortfolioActivity.CounterCallback getCounterCallback();

    @Override
    public Fragment getFragment() {
        return this;
    }

    public abstract int layoutId();

    public abstract BaseSubscription<?> locateSubscription();

    @Override
    public String loggerName() {
        return "BaseTradeLaunchpadFragment";
    }

    @Override
    public boolean onPrepareDialog(int aIdd, Dialog aDialog, Bundle aArgs) {
        return false;
    }

    public abstract void startSearchScreenForContractDetails();

    @Override
    public abstract void updateRecurringInvestmentData();

    /**
     * Needs initUI to have run first, since it sets the adapter on the recents list. With no
     * subscription, it returns before the adapter and the recent panel are set.
     */
    private void initAdapter() {
        T subscription = getSubscription();
        if (subscription == null) {
            return;
        }

        List<Record> records = subscription.getRecords();
        m_recentsAdapter = createRecentAdapter(records, requireContext(), subscription);
        m_recentRecyclerView.setAdapter(m_recentsAdapter);

        // A click on a recent record opens its contract details and closes the sheet.
        m_recentsAdapter.setItemClickListener((adapter, record, view) -> openContractDetails(record));
        m_recentPanel = m_content.findViewById(R.id.recent_panel);
        // Forced: the sheet is being shown.
        showRecentPanel(records.size(), true);
    }

    @Override
    public View findViewById(int aId) {
        // Returns null before the view is inflated, and logs with a stack trace to show the
        // caller.
        if (m_content != null) {
            return m_content.findViewById(aId);
        }
        logger().err("Can not find view by id, m_rootView==null on " + this, new Exception("TRACE"));
        return null;
    }

    public void initUI() {
        // m_content must already be inflated; the list's size is marked fixed and item animations
        // are turned off.
        m_recentRecyclerView = m_content.findViewById(R.id.recents_list);
        m_recentRecyclerView.setHasFixedSize(true);
        m_recentRecyclerView.setItemAnimator(null);
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // The logic object is created here, so every later lifecycle callback can use it.
        m_logic = new ActivityLifecycleLogic(this);
    }

    @Override
    public View onCreateViewGuarded(final LayoutInflater aInflater, final ViewGroup aContainer, Bundle aSavedInstanceState) {
        m_content = aInflater.inflate(layoutId(), aContainer, false);
        return m_content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        m_logic.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        m_logic.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        m_logic.resume();
        // Recurring investment data is refreshed on each resume; recurringClickProcessing reads
        // its pending count.
        RecurringInvestmentManager.getInstance().refresh(requireContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        m_logic.saveInstanceState();
    }

    @Override
    public void onStop() {
        super.onStop();
        m_logic.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
        initAdapter();
    }

    /**
     * Only the conid and exchange of the record are passed to the contract details screen. The
     * sheet is dismissed even when there is no activity to start it from.
     */
    public void openContractDetails(Record record) {
        ContractDetailsBuilder contract = new ContractDetailsBuilder(record.conid());
        contract.setExchange(record.exchange());

        Activity activity = getActivity();
        if (activity != null) {
            Intent i = new Intent(activity, ActivityTracker.instance().getContractDetailsActivityClass());
            i.putExtra("atws.contractdetails.data", new ContractDetailsData(contract));
            activity.startActivity(i);
        } else {
            logger().err(".openContractDetails failed. Activity is null");
        }
        dismiss();
    }

    public void openTransactions(OrdersTradesPageType type, BaseActivity activity) {
        activity.startActivity(
                new OrdersTradesIntentBuilder(type).setShowHeader(false).setFilterable(true).build(activity)
        );
    }

    public void ordersAndTradesClickProcessing(final OrdersTradesPageType aPage) {
        // The hosting activity must be a BaseActivity for this cast; a null activity passes
        // through to the null check below.
        BaseActivity activity = (BaseActivity) getActivity();

        boolean isProcessed = false;
        // An activity that handles launchpad clicks gets first choice; only when it reports the
        // click unprocessed is the transactions screen opened here. The sheet is dismissed either
        // way.
        if (activity instanceof TradeLaunchpadClickHandler) {
            isProcessed = ((TradeLaunchpadClickHandler) activity).processTradeLaunchpadClick(aPage);
        }

        if (!isProcessed) {
            if (activity != null) {
                openTransactions(aPage, activity);
            } else {
                logger().err("Can't open transactions screen, activity is null");
            }
        }

        dismiss();
    }

    public void recurringClickProcessing() {
        // No pending investment opens the recurring investment page in a browser; else the
        // RECURRING orders/trades page shows.
        if (RecurringInvestmentManager.getInstance().pendingCount() == 0) {
            // getActivityIfSafe returns null while the activity is finishing, so the browser is
            // not launched then.
            Activity activity = getActivityIfSafe();
            if (activity != null) {
                BrowserLauncher.launchSsoAction(activity, SsoAction.RECURR_INV);
            } else {
                logger().err(".recurringClickProcessing Error occurred. Activity is null");
            }
        } else {
            ordersAndTradesClickProcessing(OrdersTradesPageType.RECURRING);
        }
    }

    public void setSubscription(T subscription) {
        m_subscription = subscription;
    }

    /**
     * The panel is shown only when there is at least one recent record; for example, a count of 0
     * hides it.
     */
    public void showRecentPanel(int recentsCount, boolean force) {
        BaseUIUtil.setVisible(m_recentPanel, recentsCount != 0);
    }

    /**
     * The action character picks the label of the not-available toast: 'B' gives BUY, and any
     * other value gives SELL.
     */
    public void startSearchScreenForOrder(final char action) {
        Action<Context> callback = context -> {
            if (context != null) {
                Intent intent = IntentUtils.createOrderIntent(context, action, null, false);
                if (intent != null) {
                    context.startActivity(intent);
                } else {
                    Toasts.showNotAvailable(context, action == 'B' ? R.string.BUY : R.string.SELL);
                }
            }
        };

        // The sheet is dismissed before the search starts. The callback does nothing for a null
        // context, and says the search is not available where the app has none.
        dismiss();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // In a read-only session the launch is handed to RoRwSwitchLogic; otherwise the search
            // screen starts at once.
            if (AppContext.getClient().isReadOnly()) {
                RoRwSwitchLogic.startOrCallback(activity, callback);
            } else {
                callback.run(activity);
            }
        } else {
            logger().err(".startSearchScreenForOrder failed. Activity is null");
        }
    }

    public BaseSubscription.SubscriptionContext subscriptionKey() {
        return m_subscriptionKey;
    }

    /**
     * With no subscription the count is 0 and the panel is hidden; every row of an existing
     * adapter is then rebound.
     */
    public void updateAdapter() {
        T subscription = getSubscription();
        int size = subscription != null ? subscription.getRecords().size() : 0;
        showRecentPanel(size, false);

        if (m_recentsAdapter != null) {
            m_recentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the row for a single record in place; nothing happens before the adapter exists.
     */
    @Override
    public void updateFromRecordInUI(Record r) {
        if (m_recentsAdapter != null) {
            m_recentsAdapter.updateFromRecord(r);
        }
    }

    /**
     * Resolved in order: the cached field, then the registry under subscriptionKey, then a new
     * subscription from the subclass. The result is cached, so later calls skip the lookup.
     */
    @Override
    public T getSubscription() {
        if (m_subscription == null) {
            m_subscription = (T) SubscriptionRegistrar.get(subscriptionKey());
            if (m_subscription == null) {
                m_subscription = createSubscription(subscriptionKey());
            }
        }
        return m_subscription;
    }

    /**
     * The sheet's activity, or null while the sheet is not added or its activity finishes.
     */
    @Override
    public FragmentActivity getActivityIfSafe() {
        FragmentActivity activity = getActivity();
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
