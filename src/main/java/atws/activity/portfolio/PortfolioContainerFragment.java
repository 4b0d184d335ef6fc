/*
 * Hosts the portfolio tab pager. It builds one tab per adapter page, saves which page the user
 * selected, and builds the config menu, adding Manage Metrics and Manage Tabs entries. It also
 * pauses and resumes an account chooser along with the fragment. The nested subscription listens
 * for the pages-editor-closed broadcast and sets a shared AtomicBoolean. The view's next layout
 * change consumes that flag in refreshTabsIfNeeded, which rebuilds the tabs and navigation menu
 * items; onPageSelected ignores selections while the flag is set. While subscribed, the
 * subscription also listens to PortfolioManager and pushes the orders count into the ORDERS page
 * and its tab badge on the UI thread.
 */
package atws.activity.portfolio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import atws.activity.base.ActivityDelegate;
import atws.activity.base.BaseActivity;
import atws.activity.navmenu.NavigationDrawer;
import atws.activity.navmenu.NavigationMenuItems;
import atws.activity.portfolio.edit.PortfolioPagesEditActivity;
import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;
import atws.app.R;
import atws.app.TwsApp;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.CounterBadgeTextView;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.ui.component.AccountChooserController;
import atws.shared.util.BaseUIUtil;
import atws.ui.manageitems.ManageItemsActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import control.AppContext;

import configmenu.ConfigMenuUtils;

import activity.ActivityTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import text.StringUtils;

import navigation.NavMenuItems;

import org.json.JSONException;

import portfolio.PortfolioAccount.AccountSummary;
import portfolio.PortfolioManager;
import portfolio.PortfolioUpdateListener;

import utils.TwsLocalBroadcastObserver;

/**
 * Portfolio container that wires the pager callbacks, the config menu and the account chooser to
 * the shared state held in PortfolioContainerSubscription.
 */
public class PortfolioContainerFragment extends BasePortfolioContainerFragment<PortfolioContainerFragment.PortfolioContainerSubscription> {
    /**
     * A single callback instance, so every call to createPageChangeListener hands out the same
     * listener.
     */
    private final ViewPager2.OnPageChangeCallback m_pageChangeListener = new PageChangeListener();
    public AccountChooserController m_accountChooser;
    // when set, the next page selection is not persisted
    private boolean m_skipTabSave;

    /**
     * Opens the portfolio pages editor. When no activity is safely available, nothing happens.
     */
    private void openTabsEditPage() {
        final Activity activity = getActivityIfSafe();
        if (activity != null) {
            activity.startActivity(PortfolioPagesEditActivity.createStartIntent(activity));
        }
    }

    /**
     * Builds the config menu items of the portfolio fragment:
     * items of the current page
     * Manage Metrics
     * Manage Tabs
     *
     * @return list of config items for the portfolio fragment that should be shown in the config menu
     */
    @Override
    public List<PageConfigContext<?>> configItemsList() {
        ViewPager2 pager = pager();
        PageAdapter pagerAdapter = pageAdapter();
        // If the pager or its adapter is missing, the menu cannot be tied to a current page, so an
        // empty list is returned and the failure is logged.
        if (pagerAdapter == null || pager == null) {
            logger().err(".configItemsList can't build list of items. pager: " + pager + " pagerAdapter: " + pagerAdapter);
            return new ArrayList<>();
        }
        List<PageConfigContext<?>> pageConfigContexts = new ArrayList<>();
        // Index where Manage Metrics and Manage Tabs are inserted. It starts just after the
        // leading header items and is later moved to just after EditColumns, or set to -1, which
        // means append at the end.
        int insertPosition = 0;
        if (AppContext.isConfigMenuEnabled()) {
            BaseActivity activity = getBaseActivity();
            if (activity != null) {
                ConfigMenuUtils.addConfigItems(activity, pageConfigContexts, true);
                ConfigMenuUtils.addPortfolioConfigItems(activity, pageConfigContexts);
                insertPosition = pageConfigContexts.size();
            }
        } else {
            BasePortfolioFragment currentPage = portfolioFragment();
            if (currentPage != null) {
                pageConfigContexts.add(new PageConfigContext<>(R.layout.portfolio_config_header_item, new PortfolioPageConfigActions(currentPage), "PortfolioConfigHeader"));
                insertPosition = pageConfigContexts.size();
            }
        }
        // The current page's own items come after the header items, so insertPosition still points
        // at the first page item.
        pageConfigContexts.addAll(pagerAdapter.getConfigItems(pager.getCurrentItem()));
        // Manage Metrics and Manage Tabs are offered only when more than one system page is
        // enabled. With a single page, the list ends with the page items.
        if (PortfolioPages.systemEnabledPages().count() > 1) {
            Optional<PageConfigContext<?>> editColumnsContext = pageConfigContexts.stream().filter(it -> "EditColumns".equals(it.key())).findFirst();
            if (editColumnsContext.isPresent()) {
                int columnsEditPosition = pageConfigContexts.indexOf(editColumnsContext.get());
                // Example: in a 6-item list with EditColumns at index 2, insertPosition becomes 3.
                // If EditColumns is last (index 5), it becomes -1 and the new items are appended
                // instead.
                insertPosition = columnsEditPosition < pageConfigContexts.size() - 1 ? columnsEditPosition + 1 : -1;
            }
            Optional<PageConfigContext<?>> metricsContext = pageConfigContexts.stream().filter(it -> "ManageMetrics".equals(it.key())).findFirst();
            // orElse builds the fallback Manage Metrics item even when one already exists, but the
            // fallback is added only in the branches where metricsContext is absent. Its action
            // opens the ribbon metrics editor and closes the dialog only when a top activity
            // exists.
            PageConfigContext<?> addMetricsItem = metricsContext.orElse(new PageConfigContext<>(R.string.RIBBON_MANAGE_METRICS, PageConfigContext.PageConfigType.ACTION, () -> {
                //noinspection DuplicatedCode
                Activity activity = ActivityTracker.topActivity();
                if (activity != null) {
                    ManageItemsActivity.start(activity, "PORTFOLIO_RIBBON_DYNAMIC_METRICS_ORDER_AND_VISIBILITY", true);
                    dismissPageConfigurationDialog();
                }
            }, null, "ManageMetrics", R.drawable.ic_settings));
            Optional<PageConfigContext<?>> manageTabsContext = pageConfigContexts.stream().filter(it -> "ManageTabs".equals(it.key())).findFirst();
            if (!manageTabsContext.isPresent()) {
                PageConfigContext<?> manageTabsItem = new PageConfigContext<>(R.string.MANAGE_TABS, PageConfigContext.PageConfigType.ACTION, this::openTabsEditPage, null, "ManageTabs", R.drawable.ic_manage_tabs);
                // Example with insertPosition 3 and no metrics item: Manage Metrics goes to 3 and
                // Manage Tabs to 4, directly after it. If a metrics item already exists, Manage
                // Tabs still goes to insertPosition + 1, which leaves the item at 3 between them.
                if (insertPosition > -1) {
                    if (!metricsContext.isPresent()) {
                        pageConfigContexts.add(insertPosition, addMetricsItem);
                    }
                    pageConfigContexts.add(insertPosition + 1, manageTabsItem);
                } else {
                    if (!metricsContext.isPresent()) {
                        pageConfigContexts.add(addMetricsItem);
                    }
                    pageConfigContexts.add(manageTabsItem);
                }
            } else {
                // Manage Tabs exists but metrics does not. The metrics item is inserted one slot
                // before Manage Tabs' index, clamped at 0. Example: Manage Tabs at 4 gives metrics
                // at 3, the old item 3 at 4 and Manage Tabs at 5.
                if (!metricsContext.isPresent()) {
                    int position = pageConfigContexts.indexOf(manageTabsContext.get());
                    pageConfigContexts.add(Math.max(0, position - 1), addMetricsItem);
                }
            }
        }
        return pageConfigContexts;
    }

    @Override
    public boolean configItemsPresent() {
        ViewPager2 pager = pager();
        PageAdapter pagerAdapter = pageAdapter();
        // Without a pager or adapter, the answer falls back to the extended-log setting instead of
        // a page-based check.
        if (pagerAdapter == null || pager == null) return AppSettings.instance.isExtendedLog();
        return pagerAdapter.hasConfigItems(pager.getCurrentItem());
    }

    @Override
    public ViewPager2.OnPageChangeCallback createPageChangeListener() {
        return m_pageChangeListener;
    }

    @Override
    public TabLayoutMediator.TabConfigurationStrategy createTabsConfigurationStrategy() {
        // Each tab is inflated from the custom tab layout, then filled from the adapter for its
        // position: title, content description, "new" badge visibility from the page's dirty flag,
        // and counter text. If the adapter is absent, only the custom view is set.
        return (tab, position) -> {
            tab.setCustomView(R.layout.tws_tab_item);
            PageAdapter pagerAdapter = pageAdapter();
            if (pagerAdapter != null) {
                tab.setText(pagerAdapter.getPageTitle(position));
                tab.setContentDescription(pagerAdapter.getContentDescription(position));
                View customView = tab.getCustomView();
                if (customView != null) {
                    final View badge = customView.findViewById(R.id.new_badge);
                    BaseUIUtil.setVisible(badge, pagerAdapter.isPageDirty(position));
                    TextView counterView = customView.findViewById(R.id.counter);
                    if (counterView != null) {
                        counterView.setText(pagerAdapter.getCounterText(position));
                    }
                }
            }
        };
    }

    @Override
    public void onPauseGuarded() {
        // The account chooser is paused before the base pause runs; on resume it is resumed before
        // the base resume. Both calls are skipped until setAccountChooser has created it.
        if (m_accountChooser != null) {
            m_accountChooser.onPause();
        }
        super.onPauseGuarded();
    }

    @Override
    public void onResumeGuarded() {
        if (m_accountChooser != null) {
            m_accountChooser.onResume();
        }
        super.onResumeGuarded();
    }

    @Override
    public void onViewCreatedGuarded(@NonNull View view, @Nullable Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // When the fragment is recreated from saved state and the app config does not expand the
        // app bar first, the app bar is expanded here with animation.
        if (savedInstanceState != null && !AppContext.instance().config().isAppBarExpandedFirst()) {
            final AppBarLayout layout = view.findViewById(R.id.appBarLayout);
            if (layout != null) {
                layout.setExpanded(true);
            } else {
                logger().err(".onViewCreatedGuarded appBarLayout was not found");
            }
        }
        // The observer is tied to the view lifecycle, so the scroll-up broadcast is handled only
        // while this view exists. It expands the app bar, without animation for web-driven pages
        // and animated otherwise, and does nothing if the pager is gone.
        getViewLifecycleOwner().getLifecycle().addObserver(new TwsLocalBroadcastObserver(Collections.singletonList("atws.SCROLL_UP_ACTION"), (context, intent) -> {
                    final AppBarLayout layout = view.findViewById(R.id.appBarLayout);
                    // web based pages get the app bar expanded without animation
                    final ViewPager2 pager = pager();
                    if (pager != null) {
                        final Fragment currentFragment = fragmentForPosition(pager.getCurrentItem());
                        if (currentFragment instanceof BaseContainerForWebAppWithAccountSelector || currentFragment instanceof WebDrivenFragment) {
                            layout.setExpanded(true, false);
                        } else {
                            layout.setExpanded(true);
                        }
                    }
                    return Unit.INSTANCE;
                })
        );
        // Creates the account chooser once the view exists, because it needs the selector
        // container from the layout.
        setAccountChooser();
        // Every layout pass checks for a pending tabs refresh. This is how a refresh requested by
        // the editor-closed broadcast reaches the UI.
        view.addOnLayoutChangeListener((view1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> refreshTabsIfNeeded());
    }

    public void refreshTabsIfNeeded() {
        // getAndSet(false) consumes the flag atomically. One editor-closed broadcast therefore
        // triggers only one rebuild, even if several layout passes follow.
        if (getOrCreateSubscription().getTabsRefreshNeeded().getAndSet(false)) {
            initTabs(requireView(), true);
            final FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                // Prefers the activity's navigation drawer. Without it, the menu item providers
                // are refreshed directly; NavMenuItems is refreshed only when the legacy menu is
                // not shown, and the gap is logged as a warning.
                final NavigationDrawer navigationDrawer = ((BaseActivity) activity).navigationDrawer();
                if (navigationDrawer != null) {
                    navigationDrawer.refreshMenuItems();
                } else {
                    if (!AppSettings.instance.isLegacyMenuShown()) {
                        NavMenuItems.instance.refreshItems(activity, true);
                    }
                    NavigationMenuItems.instance.refreshItems(activity, true);
                    logger().warning(".refreshTabs navigation menu items were not updated. Navigation drawer was not found. Menu items provider refreshed");
                }
            } else {
                logger().err(".refreshTabs.onReceive can't update navigation menu. Activity missed");
            }
        }
    }

    /**
     * The controller is created and attached, with its selector hidden, only on the first call;
     * later calls reuse it. The return value is the spinner view when it is an AccountChoicerView,
     * otherwise null.
     */
    public AccountChoicerView setAccountChooser() {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.account_selector_container);
        if (m_accountChooser == null) {
            m_accountChooser = AccountChooserController.create(getContext());
            m_accountChooser.setSelectorVisible(false);
            m_accountChooser.attachTo(viewGroup);
        }
        View spinner = findViewById(R.id.acc_spinner);
        return spinner instanceof AccountChoicerView ? (AccountChoicerView) spinner : null;
    }

    @Override
    public boolean supportsBottomSheetConfigMenu() {
        // Bottom-sheet support is decided per page by the adapter for the current pager position.
        // If either object is missing, the base class default is used.
        PageAdapter pagerAdapter = pageAdapter();
        ViewPager2 pager = pager();
        if (pagerAdapter != null && pager != null) {
            return pagerAdapter.supportsConfigMenu(pager.getCurrentItem());
        } else {
            logger().err(".supportsBottomSheetConfigMenu can't determine visibility of bottom sheet. Default value used");
        }
        return super.supportsBottomSheetConfigMenu();
    }

    @NonNull
    @Override
    public PortfolioContainerSubscription createSubscription(BaseSubscription.SubscriptionMode subscriptionMode_, Object... arguments_) {
        return new PortfolioContainerSubscription(subscriptionMode_);
    }

    @Override
    public int layoutResId() {
        return R.layout.portfolio_container;
    }

    @NonNull
    @Override
    public String loggerName() {
        return "PortfolioContainerFragment";
    }

    public class PageChangeListener extends ViewPager2.OnPageChangeCallback {

        /**
         * Only the POSITIONS and OPTIONS pages broadcast an unsubscribe request, and the intent
         * carries the page symbol as the requester. It is called with the page just selected.
         */
        public final void sendUnsubscribeRequest(PortfolioPages portfolioPages) {
            if (portfolioPages == PortfolioPages.POSITIONS || portfolioPages == PortfolioPages.OPTIONS) {
                Intent intent = new Intent("UNSUBSCRIBE_REQUESTED");
                intent.putExtra("UNSUBSCRIBE_REQUESTER", portfolioPages.symbol());
                LocalBroadcastManager
                        .getInstance(TwsApp.instance())
                        .sendBroadcast(intent);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While a tabs refresh is pending, the selection is ignored completely: no dirty flag
            // is cleared and nothing is persisted.
            if (PortfolioContainerFragment.this.getOrCreateSubscription().getTabsRefreshNeeded().get()) {
                // tabs refresh is pending
                return;
            }
            PageAdapter adapter = pageAdapter();
            if (adapter != null) {
                // Selecting a page that was marked dirty clears the mark and notifies the adapter,
                // so the page is rebound without its "new" state.
                if (adapter.isPageDirty(position)) {
                    adapter.clearPageDirty(position);
                    adapter.notifyItemChanged(position);
                }
            } else {
                logger().err(".PageChangeListener.onPageSelected Error: pager adapter is absent");
            }
            UserPersistentStorage userSettings = UserPersistentStorage.getInstance();
            if (userSettings != null) {
                // Extra data is saved on every handled selection, including one where
                // m_skipTabSave then suppresses the tab-name save.
                userSettings.saveExtraData(extraDataForPersistent());
            } else {
                logger().err(".PageChangeListener.onPageSelected can't persist fragment extra data. Storage is unavailable");
            }
            // The flag is reset here, so only one selection skips saving the tab name.
            if (m_skipTabSave) {
                m_skipTabSave = false;
                return;
            }
            final PortfolioPages portfolioPages;
            try {
                // pageForPosition can throw for an index beyond the known pages. In that case the
                // stored tab name stays unchanged, no unsubscribe is sent and the error is logged.
                portfolioPages = pageForPosition(position);
                final String pageSymbol = portfolioPages.symbol();
                AppSettings.instance.setPortfolioSelectedTabName(pageSymbol);
                sendUnsubscribeRequest(portfolioPages);
            } catch (ArrayIndexOutOfBoundsException ex) {
                logger().err(".PageChangeListener.onPageSelected can't persist select page. Page not found for index: " + position);
            }
        }
    }

    /**
     * Holds the state that outlives single view callbacks: the tabs-refresh flag, the
     * editor-closed receiver and the portfolio listener that feeds the orders badge.
     */
    public static class PortfolioContainerSubscription extends BaseContainerSubscription {
        /**
         * Set by pagesEditorClosedReceiver, consumed by refreshTabsIfNeeded and read by
         * onPageSelected.
         */
        public final AtomicBoolean tabsRefreshNeeded = new AtomicBoolean(false);
        public final BroadcastReceiver pagesEditorClosedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again, although the filter already limits delivery to this
                // action.
                if (StringUtils.areEqual(intent.getAction(), "PortfolioPagesEditorClosed")) {
                    getPagesEditorClosedFlag(PortfolioContainerSubscription.this).set(true);
                }
            }
        };

        /**
         * PortfolioManager callbacks are moved onto the UI thread before touching views. An
         * account change clears the orders counter by passing a null summary, and a summary update
         * applies the summary's orders count.
         */
        public PortfolioUpdateListener portfolioUpdateListener = new PortfolioUpdateListener() {

            @Override
            public void onAccountChanged(String accountId) {
                BaseTwsPlatform.runOnUiThread(this::clearOrdersCounter);
            }

            @Override
            public void onSummaryUpdated(AccountSummary accountSummary) {
                BaseTwsPlatform.runOnUiThread(() -> applyOrdersCounter(accountSummary));
            }

            private void clearOrdersCounter() {
                updateOrdersCounter(PortfolioContainerSubscription.this, null);
            }

            private void applyOrdersCounter(AccountSummary accountSummary) {
                updateOrdersCounter(PortfolioContainerSubscription.this, accountSummary);
            }
        };

        public PortfolioContainerSubscription(BaseSubscription.SubscriptionMode subscriptionMode_) {
            super(subscriptionMode_);
            // The receiver is registered in the constructor and removed only in destroy, so
            // editor-closed broadcasts are still caught between unsubscribe and a later subscribe.
            LocalBroadcastManager.getInstance(TwsApp.instance().getApplicationContext()).registerReceiver(pagesEditorClosedReceiver, new IntentFilter("PortfolioPagesEditorClosed"));
        }

        /**
         * Returns the same AtomicBoolean as getTabsRefreshNeeded; the receiver uses this accessor
         * to set the flag.
         */
        public static AtomicBoolean getPagesEditorClosedFlag(PortfolioContainerSubscription subscription) {
            return subscription.tabsRefreshNeeded;
        }

        public static void updateOrdersCounter(PortfolioContainerSubscription subscription, AccountSummary accountSummary) {
            subscription.updateOrdersTabBadge(accountSummary);
        }

        @Override
        public void subscribe(ActivityDelegate activityDelegate_) {
            super.subscribe(activityDelegate_);
            // The portfolio listener is active only between subscribe and unsubscribe, and it is
            // removed before the base unsubscribe runs.
            PortfolioManager.instance().addListener(portfolioUpdateListener);
        }

        public AtomicBoolean getTabsRefreshNeeded() {
            return tabsRefreshNeeded;
        }

        /**
         * Acts only when the delegate is this fragment and its activity is safely available. It
         * first stores the orders count on the ORDERS page, or clears it when the summary is null,
         * and then updates the visible tab counter, showing an empty string for a null summary.
         */
        public final void updateOrdersTabBadge(AccountSummary accountSummary) {
            ActivityDelegate delegate = activityDelegate();
            if (delegate != null && delegate.getActivityIfSafe() != null && delegate instanceof PortfolioContainerFragment) {
                PortfolioContainerFragment fragment = (PortfolioContainerFragment) delegate;
                if(accountSummary != null) {
                    PortfolioPages.ORDERS.count(accountSummary.getOrdersCount());
                } else {
                    PortfolioPages.ORDERS.count(null);
                }
                if (fragment.pageAdapter() != null) {
                    final TabLayout tabs = fragment.tabs();
                    // A position of -1 means the orders tab is not currently shown.
                    final int tabPosition = positionForPage(PortfolioPages.ORDERS.symbol());
                    // Missing tabs or an absent orders tab stops here, after the stored count has
                    // already been set.
                    if (tabPosition == -1 || tabs == null) {
                        return;
                    }
                    TabLayout.Tab tab = tabs.getTabAt(tabPosition);
                    if (tab != null) {
                        final View customView = tab.getCustomView();
                        if (customView != null) {
                            String orders_count = accountSummary != null ? BaseUIUtil.formatCounterValue(accountSummary.getOrdersCount()) : "";
                            final CounterBadgeTextView counterView = customView.findViewById(R.id.counter);
                            counterView.setText(orders_count);
                        }
                    }
                }
            }
        }

        @Override
        public void unsubscribe(ActivityDelegate activityDelegate_) {
            PortfolioManager.instance().removeListener(portfolioUpdateListener);
            super.unsubscribe(activityDelegate_);
        }

        @Override
        public void destroy(ActivityDelegate activityDelegate_) {
            // The broadcast receiver is unregistered before the base destroy, ending the
            // registration made in the constructor.
            LocalBroadcastManager.getInstance(TwsApp.instance().getApplicationContext()).unregisterReceiver(pagesEditorClosedReceiver);
            super.destroy(activityDelegate_);
        }

        @NonNull
        @Override
        public String loggerName() {
            return "PortfolioContainerSubscription";
        }
    }
}
