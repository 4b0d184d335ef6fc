/*
 * Hosts a single root fragment, chosen by the launching intent, and surrounds it with the toolbar,
 * the account navigation drawer, the bottom navigation menu and intro tooltips. Most activity
 * callbacks, such as back press, key presses, FYI and bulletin updates, search, nav-menu clicks
 * and quotes access, go to the fragment first through RootFragment. The activity's inherited
 * behaviour runs only when the fragment declines, which the interface defaults mostly do. Account,
 * recurring-investment and web-app listeners are added in onResumeGuarded and removed in onPause,
 * while the homepage-switch broadcast receiver lives from onCreateGuarded to onDestroyGuarded. The
 * bottom navigation adapter is built after each setContentView and is created or torn down by
 * refreshBottomNavMenu whenever the feature flag changes.
 */
package atws.activity.main;

import account.Account;
import account.AccountListener2;
import account.AccountUpdateListener;
import account.RecurringInvestmentListener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.attrs.AppClient;
import app.attrs.SubscriptionRegistrar;
import app.uar.UarDataManager;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseActivityLogic;
import atws.activity.base.BaseFragmentActivity;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.activity.base.BackPressAction;
import atws.activity.base.ActivityDelegate;
import atws.activity.base.NavigationRootActivity;
import atws.activity.base.Refreshable;
import atws.activity.base.DescriptionProvider;
import atws.activity.base.BackPressAware;
import atws.activity.base.DefaultActivityLogic;
import atws.activity.crypto.CryptoIntroDialogFragment;
import atws.activity.crypto.CryptoPlusIntroDialogFragment;
import atws.activity.crypto.IHomePageNavigationActivity;
import atws.activity.homepage.HomepageFragment;
import atws.activity.navmenu.NavMenuNavigator;
import atws.activity.navmenu.NavigationDrawer;
import atws.activity.navmenu.accountmenu.AccountNavigationDrawer;
import atws.activity.navmenu.BottomNavigationMenu2;
import atws.activity.portfolio.PortfolioContainerFragment;
import atws.activity.portfolio.PortfolioPageNames;
import atws.activity.portfolio.PortfolioPageSwitcher;
import atws.activity.quotes.QuotesFragment;
import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;
import atws.activity.webdrv.restapiwebapp.lens.LensStatesManager;
import atws.app.R;
import atws.app.TwsApp;
import atws.impact.quotes.ImpactQuotesFragment;
import atws.impact.userapplstatus.UserApplicationStateBottomSheet;
import atws.impact.userapplstatus.UserApplicationStateManager;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuProvider;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.app.AppStartupParamsMgr;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.bulletin.BulletinsMessageHandler;
import atws.shared.orderstrades.OrdersTradesPageType;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.msg.FeatureIntroDialogFragment;
import atws.shared.persistent.FeatureIntro;
import atws.shared.persistent.FeatureIntroManager;
import atws.shared.persistent.SharedPersistentStorage;
import atws.shared.ui.IntroLayer;
import atws.shared.ui.IntroLayerBase;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.tooltip.Tooltip;
import atws.shared.ui.tooltip.TooltipFactory;
import atws.shared.ui.tooltip.TooltipType;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.PermissionHelper;

import resources.StringResources;

import c8.ActivityDescription;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import control.AppContext;
import control.AppFeatures;
import control.LinkRegistry;

import activity.ActivityTracker;

import quotesdata.IQuotesAdapter;
import quotesdata.PageTracker;
import quotesdata.QuotesActivityHost;
import quotesdata.QuotesSubscription;

import impact.navmenu.ImpactBottomNavMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ssolinks.LinkProcessor;
import ssolinks.SsoLink;

import k1.ScreenCallbacks;

import l1.BottomSheetHost;

import links.LinkType;

import ob.BottomSheet;

import ha.TradeBottomSheet;

import p3.ImpactActivityLogic;

import p5.DisclaimerDialogs;

import utils.AppLogger;
import utils.AccountId;

import webdrv.RestWebAppType;
import webdrv.WebApps;

import z3.CesNavigation;

/**
 * Represents activity with single instance of dynamic fragment/page and header Implement this activity type for any single-screen activities
 * (including those which are not possible to navigate by tabs and menus)
 */
public class RootContainerActivity extends BaseSingleFragmentActivity<RootContainerActivity.RootFragment> implements NavigationRootActivity, DescriptionProvider,
        ScreenCallbacks, BackPressAware, BottomSheetHost, QuotesActivityHost, IntroLayerBase.Callbacks, IHomePageNavigationActivity, PortfolioPageSwitcher, TwsToolbar.ToolbarListener {

    /**
     * Set only in tryShowAccMenuIntroTooltip; once it is non-null that method returns at its first
     * check, so at most one tooltip is created during the activity's life.
     */
    private Tooltip m_accMenuIntroTooltip = null;
    /**
     * Portfolio page requested by switchToPage while the current fragment cannot switch pages.
     * onAttachFragment writes it into the next attached PortfolioPageSwitcher's arguments and
     * clears it after any attach.
     */
    private PortfolioPageNames m_needToSwitchToPortfolioPage;
    /** The page shown before switchFragmentToHomePage, which switchFragmentBack shows again. */
    private Class<? extends Fragment> m_fragmentBeforeHomePage;
    /**
     * Arguments of that page, handed back unchanged by switchFragmentBack; only the class field is
     * cleared there, so this bundle stays referenced until it is overwritten.
     */
    private Bundle m_fragmentBeforeHomePageArgs;
    /**
     * Looked up in initializeBottomNavMenu together with the container below; refreshBottomNavMenu
     * creates an adapter only when both views were found.
     */
    private BottomNavigationView m_bottomNavigationView;
    private FrameLayout m_bottomNavigationContainer;
    /**
     * Null while the bottom-nav feature is off or before a layout is set; otherwise an
     * ImpactBottomNavMenu or a BottomNavigationMenu2, depending on AppFeatures.isImpact().
     */
    NavMenuNavigator m_bottomNavigationAdapter;
    /**
     * Created by showImpactTooltip or rebuilt from saved state; while it is showing,
     * allowToShowBottomSheet rejects trade bottom sheets.
     */
    private IntroLayer m_introLayer;
    private Runnable m_webAppDescriptorsListener = new Runnable() {
        @Override
        public void run() {
            // Web-app descriptor changes rebuild the bottom navigation only once a HOMEPAGE web
            // app is known; otherwise the change is ignored.
            if (WebApps.find(RestWebAppType.HOMEPAGE) != null) {
                refreshBottomNavMenu();
            }
        }
    };
    /**
     * Added in onResumeGuarded only in Impact mode, where an account update re-applies the
     * fragment's title and toolbar behaviour through setupHeader.
     */
    private AccountListener2 m_accountListener = new AccountUpdateListener() {

        @Override
        public void onAccountUpdated() {
            setupHeader();
        }
    };
    private final RecurringInvestmentListener m_recInvListener = new RecurringInvestmentListener() {

        @Override
        public void onRecurringCountChanged() {

            // Reads the drawer from the base logic rather than this activity's navigationDrawer(),
            // and posts the refresh so the drawer views are touched on the UI thread, whatever
            // thread reports the change.
            NavigationDrawer navigationDrawer = baseLogic().getNavigationDrawer();
            if (navigationDrawer != null) {
                BaseTwsPlatform.runOnUiThread(navigationDrawer::refresh);
            }
        }
    };
    private NavigationDrawer m_navigationDrawer;
    /**
     * Used by the transfer-links request in onResumeGuarded; the lookup and refresh run on the UI
     * thread, and nothing happens if the layout has no drawer.
     */
    private final Runnable m_navigationDrawerUpdater = () -> runOnUiThread(() -> {
        NavigationDrawer navigationDrawer = navigationDrawer();
        if (navigationDrawer != null) {
            navigationDrawer.refresh();
        }
    });
    private final BroadcastReceiver m_commonBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The receiver is registered only for this action, so the check guards against other
            // intents; the homepage class from ActivityTracker replaces the fragment and receives
            // the activity intent's extras.
            if ("atws.shared.action.switch_homepage".equals(intent.getAction())) {
                changeFragment(ActivityTracker.instance().getHomepageClass(), getIntent().getExtras());
            }
        }
    };

    /**
     * Fragments which needs to be hosted should implement this
     */
    public interface RootFragment extends ActivityDelegate, ConfigMenuProvider {

        @Override
        default boolean notifiesTelemetry() {
            // True only when the host is a RootContainerActivity and this fragment sits in the
            // activity's fragment holder, so fragments placed in other containers do not report
            // telemetry.
            return getActivity() instanceof RootContainerActivity && getFragment().getId() == ((RootContainerActivity) getActivity()).fragmentHolderId();
        }

        /**
         * Default true; the activity's subscribeOnResumeEvent returns this value as is.
         */
        default boolean subscribeOnActivityResume() {
            return true;
        }

        /**
         * Returning true consumes the back press; false lets the activity's inherited back
         * handling run.
         */
        default boolean onBackPressed() {
            return false;
        }

        default void finishedOnIncorrectStartup() {
        }

        /**
         * Returning false makes the activity run the runnable immediately; returning true means
         * the activity does not run it.
         */
        default boolean navigateAway(Runnable runnable) {
            return false;
        }

        /**
         * Returning true stops the key event before the activity's inherited onKeyDown.
         */
        default boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
            return false;
        }

        /**
         * Returning false hands the order-submit snackbar action to the inherited handler.
         */
        default boolean orderSubmitSnackbarAction() {
            return false;
        }

        /**
         * Returning true tells the activity the launchpad click was handled here.
         */
        default boolean processTradeLaunchpadClick(OrdersTradesPageType type) {
            return false;
        }

        /**
         * ANDed with the activity's own check, so either side can disable the Impact trade
         * launchpad.
         */
        default boolean enableImpactTradeLaunchpad() {
            return true;
        }

        /**
         * The activity also counts a missing fragment as a navigation root.
         */
        default boolean isNavigationRoot() {
            return true;
        }

        /**
         * Receives the activity so the fragment can start its own search; false falls back to the
         * inherited startSearch.
         */
        default boolean startSearch(Activity activity) {
            return false;
        }

        /**
         * Returning false lets the inherited FYI update handling run.
         */
        default boolean onFyisUpdated() {
            return false;
        }

        /**
         * Consulted only while privacy mode is on; false hides the privacy switch for this page.
         */
        default boolean isPrivacyModeToggleEnabled() {
            return true;
        }

        default void beforeThreeDotMenuAction() {

        }

        /**
         * Passed as the expanded flag to setBehaviors by setupHeader; the default null is passed
         * through unchanged.
         */
        default Boolean toolbarExpanded() {
            return null;
        }

        /**
         * Layout used by setupHeader together with getTitle.
         */
        default int getTitleView() {
            return R.layout.root_screen_title;
        }

        default boolean containsPartitions() {
            return false;
        }

        /**
         * The only member without a default, so each root fragment must supply its title.
         */
        @SuppressWarnings("SameReturnValue")
        String getTitle();

        default void onWindowFocusChanged(boolean hasFocus) {

        }

        @Nullable
        default String screenNameForFeedback() {
            return null;
        }

        /**
         * Impact builds get NONE and all others DISABLED; setupHeader applies the result.
         */
        default BaseFragmentActivity.ToolbarBehavior toolbarBehavior() {
            if (AppFeatures.isImpact()) {
                return BaseFragmentActivity.ToolbarBehavior.NONE;
            }
            return BaseFragmentActivity.ToolbarBehavior.DISABLED;
        }

        /**
         * Returning true makes the activity skip the inherited no-paper-account disclaimer and is
         * also what both activity logics report.
         */
        default boolean displayImportDialog() {
            return false;
        }

        /**
         * Three-valued: false lets the activity's inherited click handling run, while true or null
         * means the activity does nothing further.
         */
        default Boolean onNavMenuClick(View view) {
            return false;
        }

        @Override
        default boolean supportsBottomSheetConfigMenu() {
            // The bottom-sheet config menu is offered only outside Impact mode.
            return !AppFeatures.isImpact();
        }
    }

    /**
     * onCreateGuarded starts this intent for the Lens first-time settings screen; the boolean
     * extra marks the first-time-user case.
     */
    public static Intent createImpactSettingIntentForFirsTimeUser(Context context) {
        Intent intent = ActivityTracker.getActivityNavigator().buildIntent(context);
        intent.putExtra("atws.activity.webdrv.restapiwebapp.impactdashboard.firsttimeuser", true);
        return intent;
    }

    /**
     * The Impact menu and the classic menu take the same container view and this activity as host.
     */
    private NavMenuNavigator createBottomNavigationAdapter(View bottomNavigationContainer) {
        if (AppFeatures.isImpact()) {
            return new ImpactBottomNavMenu(bottomNavigationContainer, this);
        } else {
            return new BottomNavigationMenu2(bottomNavigationContainer, this);
        }
    }

    @Override
    public boolean allowShowNavMenu() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked") // generic casting
    public RootFragment createFragment() {

        final Intent intent = getIntent();
        // The extra holds a Fragment class. When it is absent, the class is null and newInstance
        // throws a NullPointerException, which the catch turns into the default quotes fragment,
        // as it does for any class that cannot be instantiated.
        final Class<Fragment> fragmentClass = (Class<Fragment>) intent.getSerializableExtra("atws.root.fragment");
        Fragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            AppLogger.error("Error creating new Fragment " + fragmentClass + ": " + e, e);
            fragment = createDefaultFragment();
        }
        // Both the created and the fallback fragment receive all intent extras as arguments; the
        // class must implement RootFragment, or the cast below fails.
        fragment.setArguments(intent.getExtras());
        return (RootFragment) fragment;
    }

    private Fragment createDefaultFragment() {
        return AppFeatures.isImpact() ? new ImpactQuotesFragment() : new QuotesFragment();
    }

    /**
     * Only a tooltip currently in the SHOWING state is dismissed; a tooltip that was created but
     * never shown is left alone.
     */
    private void dismissAccMenuIntroToolTipIfShowing() {
        if (m_accMenuIntroTooltip != null && m_accMenuIntroTooltip.getState() == Tooltip.State.SHOWING) {
            m_accMenuIntroTooltip.dismiss();
        }
    }

    /**
     * With init false only the two views are looked up, and creating the adapter is left to
     * refreshBottomNavMenu. This path passes the whole container to the adapter, whereas
     * refreshBottomNavMenu passes the navigation view.
     */
    private void initializeBottomNavMenu(View bottomNavigationContainer, boolean init) {
        m_bottomNavigationContainer = bottomNavigationContainer.findViewById(R.id.bottomNavigationContainer);
        m_bottomNavigationView = bottomNavigationContainer.findViewById(R.id.bottomNavigation);
        if (init) {
            m_bottomNavigationAdapter = createBottomNavigationAdapter(bottomNavigationContainer);
        }
    }

    @Override
    public boolean allowToShowBottomSheet(BottomSheet bottomSheet) {
        // Blocks only TradeBottomSheet instances, and only while the intro layer exists and is
        // showing; every other sheet is allowed.
        return m_introLayer == null || !m_introLayer.isShowing() || !(bottomSheet instanceof TradeBottomSheet);
    }

    // purpose here is to delegate method invocation to the fragment
    @Override
    public void beforeThreeDotMenuAction() {
        // Forwarded without a null check, so a root fragment must exist when the three-dot menu is
        // used.
        fragment().beforeThreeDotMenuAction();
    }

    @Override
    public AccountId<BackPressAction> backPressAction() {
        // Web-driven fragments supply their own action, account-selector containers supply their
        // child's action, and every other fragment gets AccountId.empty().
        RootFragment fragment = fragment();
        if (fragment instanceof WebDrivenFragment) {
            return ((WebDrivenFragment) fragment).backPressAction();
        } else if (fragment instanceof BaseContainerForWebAppWithAccountSelector) {
            return ((BaseContainerForWebAppWithAccountSelector) fragment).getChildBackPressAction();
        }
        return AccountId.empty();
    }

    @Override
    public boolean canProvideQuotes() {
        return fragment() instanceof QuotesActivityHost;
    }

    @Override
    public void clearToolbarToolViews() {
        super.clearToolbarToolViews();
        // After the base class clears the tool views, the navigation icon is reset to the toolbar
        // default, which also refreshes the bottom menu through setNavigationType.
        setNavigationType(TwsToolbar.getDefaultNavDrawable());
    }

    @Override
    public List<PageConfigContext<?>> configItemsList() {

        // Never returns null: a missing fragment or a null list from the fragment both yield a new
        // empty list.
        List<PageConfigContext<?>> cfgItems = fragment() != null ? fragment().configItemsList() : null;
        return cfgItems == null ? new ArrayList<>() : cfgItems;
    }

    @Override
    public boolean configItemsPresent() {

        RootFragment rootFragment = fragment();
        return rootFragment != null && rootFragment.configItemsPresent();
    }

    @Override
    public BaseActivityLogic.ActivityInterface createActivityInterface() {
        return new RootActivityInterface(this);
    }

    @Override
    public BaseActivityLogic createBaseActivityLogic(BaseActivityLogic.ActivityInterface activityInterface) {
        if (AppFeatures.isImpact()) {
            // In Impact mode a disclaimer is replaced by the user-application-state bottom sheet
            // whenever the manager says that sheet is needed. In both modes the import-dialog
            // decision is delegated to the root fragment.
            return new ImpactActivityLogic(activityInterface) {
                @Override
                public boolean displayImportDialog() {
                    return fragment().displayImportDialog();
                }

                @Override
                public void showDisclaimer(DisclaimerDialogs.Disclaimer disclaimer) {
                    if (UserApplicationStateManager.getInstance().needsBottomSheet(getSupportFragmentManager())) {
                        UserApplicationStateBottomSheet.show(getSupportFragmentManager());
                    } else {
                        super.showDisclaimer(disclaimer);
                    }
                }
            };
        }
        return new DefaultActivityLogic(activityInterface) {
            @Override
            public boolean displayImportDialog() {
                return fragment().displayImportDialog();
            }
        };
    }

    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        return SubscriptionRegistrar.APP_SUBSCRIPTION_KEY;
    }

    @Override
    public int customTitleLayoutId() {
        if (AppFeatures.isImpact()) {
            // Impact picks between two title layouts depending on whether feedback is enabled in
            // the config; other builds use the classic root title layout.
            return AppContext.instance().config().isFeedbackEnabled() ? R.layout.impact_window_title_root_container : R.layout.impact_window_title_root_container_nofeedback;
        } else {
            return R.layout.window_title_root_container;
        }
    }

    @Override
    public ActivityDescription description() {
        return new ActivityDescription(RootContainerActivity.class);
    }

    @Override
    public boolean enableImpactTradeLaunchpad() {
        // Both the base class and the fragment must allow the launchpad; for example, a fragment
        // returning false disables it even if the base allows it.
        return super.enableImpactTradeLaunchpad() && fragment().enableImpactTradeLaunchpad();
    }

    @Override
    public void finishedOnIncorrectStartup() {
        // Guarded because startup can fail before a fragment exists.
        if (fragment() != null) {
            fragment().finishedOnIncorrectStartup();
        }
    }

    public NavMenuNavigator getBottomNavigationMenu() {
        return m_bottomNavigationAdapter;
    }

    @Override
    public IQuotesAdapter getIQuotesAdapter() {
        // Quotes access exists only when the root fragment is itself a QuotesActivityHost;
        // otherwise this logs a warning and returns null, which callers must handle.
        if (fragment() instanceof QuotesActivityHost) {
            return ((QuotesActivityHost) fragment()).getIQuotesAdapter();
        } else {
            AppLogger.warn("IQuotesSubscription cannot be returned, because fragment is not IQuotesProvider");
            return null;
        }
    }

    @Override
    public boolean isNavigationRoot() {
        // With no fragment yet, the activity treats itself as a navigation root.
        return fragment() == null || fragment().isNavigationRoot();
    }

    @Override
    public void navigateAway(Runnable r) {
        // The fragment may take over the departure; when it declines, the runnable runs at once on
        // the caller's thread.
        if (!fragment().navigateAway(r)) {
            r.run();
        }
    }

    @Override
    public void onAttachFragment(@NonNull final Fragment fragment) {
        super.onAttachFragment(fragment);
        // fragment() is the hosted root fragment, not the parameter, so base-logic notification
        // and launchpad refresh happen only once a root fragment is known.
        if (fragment() != null) {
            if (baseLogic() != null) {
                baseLogic().onFragmentAttached();
            }
            invalidateTradeLaunchpadFAB();
        }

        // A pending portfolio page goes only to a PortfolioPageSwitcher. For example,
        // switchToPage(X, true) from a quotes page stores X and loads the portfolio class, and
        // when that page attaches, X's symbol is placed under the tabbed page-name argument.
        if (m_needToSwitchToPortfolioPage != null && fragment instanceof PortfolioPageSwitcher) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putString("atws.activity.tabbed.page.name", m_needToSwitchToPortfolioPage.symbol());
            fragment.setArguments(args);
        }

        // Cleared after every attach, matching or not, so a pending request survives only until
        // the next fragment attaches.
        m_needToSwitchToPortfolioPage = null;
    }

    @Override
    public void onBackPressed() {

        // The fragment decides first; only when it returns false does the inherited back handling
        // run.
        if (!fragment().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBulletinsUpdated(BulletinsMessageHandler bMsgHndlr) {
        // The fragment's handler is consulted first; false lets the inherited bulletin handling
        // run.
        if (!fragment().onBulletinsUpdated(bMsgHndlr)) {
            super.onBulletinsUpdated(bMsgHndlr);
        }
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // The container type is chosen before super.onCreateGuarded so that the base creation runs
        // with it.
        setRootContainerType(AppFeatures.isImpact() ? BaseActivity.ContainerType.IMPACT : BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);

        Account account = AppContext.instance().currentAccount();
        // The Lens settings screen opens at most once while the manager's shown flag stays set. It
        // needs a current account and Lens enabled, and, when feedback is on, the account's state
        // must also allow showing it on startup.
        if (!LensStatesManager.getInstance().isSettingsShown()
                && account != null && AppContext.instance().hasAccount() && AppFeatures.isLensEnabled() &&
                (!AppContext.instance().config().isFeedbackEnabled() || LensStatesManager.getInstance().getState(account.getAccountId()).allowedToShowSettingOnStartup())) {
            startActivity(createImpactSettingIntentForFirsTimeUser(this));
            LensStatesManager.getInstance().setSettingsShown(true);
        }

        // A pending startup mode, if any, continues with this activity as its context.
        AppStartupParamsMgr.StartupMode startupMode = AppStartupParamsMgr.getStartupMode();
        if (startupMode != null) {
            startupMode.proceedInMode(this, null);
        }

        if (AppFeatures.isImpact()) {
            BaseUIUtil.setupWatermark(findViewById(R.id.watermark_text));
        }

        // Requested only on the first creation, not on recreation, and only on Android 13 and
        // later, where notification permission is granted at runtime.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.requestPermission(this);
        }
        // Registered on the application instance's LocalBroadcastManager and matched by the
        // unregister call in onDestroyGuarded.
        LocalBroadcastManager.getInstance(TwsApp.instance())
                .registerReceiver(m_commonBroadcastReceiver,
                        new IntentFilter("atws.shared.action.switch_homepage"));

        TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            // Makes this activity the toolbar listener, which is how onNavDrawableChanged gets
            // called.
            toolbar.setToolbarListener(this);
        }
        NavigationDrawer navigationDrawer = navigationDrawer();
        if (navigationDrawer != null) {
            // Only opening the drawer matters here: it hides the account-menu intro tooltip, which
            // points at the drawer's own entry.
            navigationDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView) {
                    dismissAccMenuIntroToolTipIfShowing();
                }

                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    // Drawer closed, do nothing
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    // Drawer state changed, do nothing
                }
            });
        }
        // Container visibility follows the bottom-nav feature flag at creation;
        // refreshBottomNavMenu adjusts it later.
        BaseUIUtil.setVisible(findViewById(R.id.bottomNavigationContainer), isFeatureBottomNavMenu());
    }

    @Override
    public void onDestroyGuarded() {
        LocalBroadcastManager.getInstance(TwsApp.instance()).unregisterReceiver(m_commonBroadcastReceiver);
        super.onDestroyGuarded();
    }

    @Override
    public void onFragmentChanged(Boolean activityTop) {
        super.onFragmentChanged(activityTop);
        // Only an explicit TRUE counts; null and false skip the tooltip and survey logic.
        if (activityTop != null && activityTop) {
            dismissAccMenuIntroToolTipIfShowing();
            tryShowAccMenuIntroTooltip();
            if (canShowNavigationCes()) {
                // The navigation survey is shown only when canShowNavigationCes allows it, after
                // the tooltip has been re-evaluated.
                CesNavigation.INSTANCE.showCes(getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onFragmentResumed(ActivityDelegate fragment) {
        // The switch shows only when privacy mode is on and, for a RootFragment, when that
        // fragment allows the toggle; other delegates keep the global setting.
        boolean showPrivacySwitch = AppSettings.instance.isPrivacyMode();
        if (showPrivacySwitch) {
            if (fragment instanceof RootFragment) {
                showPrivacySwitch = ((RootFragment) fragment).isPrivacyModeToggleEnabled();
            }
        }
        setupPrivacyMode(showPrivacySwitch);

        refreshToolbar();
        final RootFragment rootFragment = fragment();
        // Only the hosted root fragment is saved as the last active page; nested fragments
        // resuming do not overwrite it.
        if (fragment == rootFragment) {
            saveLastActiveFragment(rootFragment);
        }
    }

    private void saveLastActiveFragment(RootFragment fragment) {
        UserPersistentStorage settings = UserPersistentStorage.getInstance();
        // Skipped when no user storage is available; otherwise both the class and the fragment's
        // persistent extras are stored together.
        if (settings != null) {
            Class<? extends Fragment> fragmentClass = fragment.getFragment().getClass();
            AppLogger.log("saving last Active fragment: " + fragmentClass, true);
            settings.setLastFragmentClass(fragmentClass);
            settings.setLastFragmentExtras(fragment.extraDataForPersistent());
        }
    }

    @Override
    public void onFyisUpdated() {
        // The fragment sees FYI updates first; false runs the inherited handling.
        if (!fragment().onFyisUpdated()) {
            super.onFyisUpdated();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key consumed by the fragment returns true without reaching the base class.
        if (fragment().onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNavDrawableChanged(TwsToolbar.NavDefaultDrawable type) {
        // The tooltip targets the account icon, so any other navigation drawable dismisses it.
        if (type != TwsToolbar.NavDefaultDrawable.ACCOUNT) {
            dismissAccMenuIntroToolTipIfShowing();
        }
    }

    /**
     * The main screen's layout holds the account menu's drawer.
     */
    @Override
    public NavigationDrawer navigationDrawer() {
        // Created lazily and kept, but only once the layout contains root_drawer; before that this
        // returns null and callers must check.
        if (m_navigationDrawer == null && findViewById(R.id.root_drawer) != null) {
            m_navigationDrawer = new AccountNavigationDrawer(findViewById(R.id.root_drawer), this);
        }
        return m_navigationDrawer;
    }

    @Override
    public void onNavMenuClick(View v) {
        Boolean handled = fragment().onNavMenuClick(v);
        // Only an explicit false falls through to the inherited click handling; true or null stops
        // here.
        if (handled != null && !handled) {
            super.onNavMenuClick(v);
        }
    }

    @Override
    public void onNoPaperAccountDisclaimerDialogNeeded(BaseActivityLogic logic) {
        AppLogger.debug("onNoPaperAccountDisclaimerDialogNeeded()");
        // A fragment that shows its own import dialog suppresses the inherited disclaimer flow.
        if (!fragment().displayImportDialog()) {
            super.onNoPaperAccountDisclaimerDialogNeeded(logic);
        }
    }

    @Override
    public void onPause() {
        // Each removal uses the same feature check as the matching addition in onResumeGuarded, so
        // listeners are added and removed in pairs.
        if (AppFeatures.isImpact()) {
            AppContext.instance().removeAccountListener(m_accountListener);
        }
        if (AppFeatures.isRecurringInvestmentEnabled()) {
            RecurringInvestmentManager.getInstance().removeListener(m_recInvListener);
        }
        if (m_bottomNavigationAdapter != null) {
            m_bottomNavigationAdapter.onShow();
        }
        WebApps.removeListener(m_webAppDescriptorsListener);
        // The adapter is unregistered only when the activity is really finishing, not on an
        // ordinary pause.
        if (isFinishing()) {
            if (m_bottomNavigationAdapter != null) {
                m_bottomNavigationAdapter.unregister();
            }
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only this helper's request code is handled here; other codes go to the base class.
        if (requestCode == PermissionHelper.REQUEST_CODE) {

            //Are notifications enabled
            boolean notificationsEnabled = false;
            // Below Android 13 the flag stays false, so the permission is recorded as denied; on
            // 13 and later the helper checks the grant results.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notificationsEnabled = PermissionHelper.isGranted(permissions, grantResults);
            }
            //Disable notifications unless permission to show them was granted
            if (!notificationsEnabled) {
                PermissionHelper.setPermissionDenied(true);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestoreInstanceStateGuarded(Bundle bundle) {
        super.onRestoreInstanceStateGuarded(bundle);
        // The intro layer is rebuilt only if saved state exists, with the same survey listener
        // that showImpactTooltip sets.
        if (IntroLayer.hasSavedState(bundle)) {
            m_introLayer = new IntroLayer(this, contentView());
            m_introLayer.restore(bundle, contentView());
            m_introLayer.setOnCqeListener(this::showCqeBottomSheet);
        }
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // Impact refreshes the header on account changes. The classic legacy menu instead fetches
        // transfer links once if the registry lacks them, and refreshes the drawer whether the
        // request succeeds or fails.
        if (AppFeatures.isImpact()) {
            AppContext.instance().addAccountListener(m_accountListener);
        } else if (AppSettings.instance.isLegacyMenuShown()) {
            final String linkType = LinkType.TRANSFERS.linkType();
            if (LinkRegistry.instance().links().get(linkType) == null) {
                UarDataManager.instance.getOrRequestLinks(linkType, new LinkProcessor() {
                    @Override
                    public void onFailure(String message) {
                        refreshDrawer();
                    }

                    @Override
                    public void onLinks(Map<String, List<SsoLink>> links) {
                        refreshDrawer();
                    }

                    public final void refreshDrawer() {
                        m_navigationDrawerUpdater.run();
                    }
                });
            }
        }
        // Each registration is undone in onPause under the same condition.
        if (AppFeatures.isRecurringInvestmentEnabled()) {
            RecurringInvestmentManager.getInstance().addListener(m_recInvListener);
        }
        // Runs on every resume: tooltip and feature intro are re-checked, and the web-app listener
        // is added before the bottom menu refresh.
        tryShowAccMenuIntroTooltip();
        showTopFeatureIntro();
        WebApps.addListener(m_webAppDescriptorsListener);
        refreshBottomNavMenu();

        if (m_bottomNavigationAdapter != null) {
            m_bottomNavigationAdapter.onHide();
        }
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle savedInstanceState) {
        super.onSaveInstanceStateGuarded(savedInstanceState);
        // Saved only when a layer exists; onRestoreInstanceStateGuarded checks for this saved
        // state.
        if (m_introLayer != null) {
            m_introLayer.saveState(savedInstanceState);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwarded after the base class, without a null check on the fragment.
        fragment().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void orderSubmitSnackbarAction() {
        // The fragment may handle the snackbar action itself; otherwise the inherited action runs.
        if (!fragment().orderSubmitSnackbarAction()) {
            super.orderSubmitSnackbarAction();
        }
    }

    @Override
    public PageTracker pageTracker() {
        // Same rule as getIQuotesAdapter: null and a warning when the fragment is not a
        // QuotesActivityHost.
        if (fragment() instanceof QuotesActivityHost) {
            return ((QuotesActivityHost) fragment()).pageTracker();
        } else {
            AppLogger.warn("IQuotesSubscription cannot be returned, because fragment is not IQuotesProvider");
            return null;
        }
    }

    @Override
    public boolean processTradeLaunchpadClick(OrdersTradesPageType pageType) {
        RootFragment fragment = fragment();
        if (fragment != null) {
            // True only when a fragment exists and reports the click as handled; in all other
            // cases the caller keeps its own handling.
            if (fragment.processTradeLaunchpadClick(pageType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public QuotesSubscription quotesSubscription() {
        // Same rule as getIQuotesAdapter: null and a warning when the fragment is not a
        // QuotesActivityHost.
        if (fragment() instanceof QuotesActivityHost) {
            return ((QuotesActivityHost) fragment()).quotesSubscription();
        } else {
            AppLogger.warn("IQuotesSubscription cannot be returned, because fragment is not IQuotesProvider");
            return null;
        }
    }

    /**
     * Idempotent. With the feature on, it creates the adapter once, when it is missing and both
     * views are found. With the feature off, it unregisters and drops the adapter and hides the
     * container.
     */
    public void refreshBottomNavMenu() {
        if (isFeatureBottomNavMenu()) {
            if (m_bottomNavigationAdapter == null && m_bottomNavigationContainer != null && m_bottomNavigationView != null) {
                m_bottomNavigationContainer.setVisibility(View.VISIBLE);
                m_bottomNavigationAdapter = createBottomNavigationAdapter(m_bottomNavigationView);
            }
        } else {
            if (m_bottomNavigationAdapter != null) {
                m_bottomNavigationAdapter.unregister();
                m_bottomNavigationAdapter = null;
            }
            if (m_bottomNavigationContainer != null) {
                m_bottomNavigationContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refreshBottomNavMenuIfNeeded() {
        // Refreshes the adapter's items after the base class, when an adapter exists.
        super.refreshBottomNavMenuIfNeeded();
        if (m_bottomNavigationAdapter != null) {
            m_bottomNavigationAdapter.refresh();
        }
    }

    @Override
    public void registerFragment(Fragment fragment) {
        super.registerFragment(fragment);
        // When no adapter exists yet, refreshBottomNavigationItems falls back to
        // refreshBottomNavMenu, which may create one.
        if (fragment() != null) {
            refreshBottomNavigationItems();
        }
    }

    private void refreshBottomNavigationItems() {
        Refreshable bottomNavMenu = getBottomNavigationMenu();
        if (bottomNavMenu != null) {
            bottomNavMenu.refresh();
        } else {
            refreshBottomNavMenu();
        }
    }

    @Override
    public String screenNameForFeedback() {
        // Null when there is no fragment or the fragment gives no name.
        String screenName = null;
        RootFragment fragment = fragment();
        if (fragment != null) {
            screenName = fragment.screenNameForFeedback();
        } else {
            AppLogger.warn("Feedback name cannot be retrieved because fragment is null.");
        }
        return screenName;
    }

    @Override
    public void scrollToHomePageSection(HomepageSection section) {
        final RootFragment fragment = fragment();
        // Scrolling applies only when the homepage is the root fragment; any other page ignores
        // the request.
        if (fragment instanceof HomepageFragment) {
            ((HomepageFragment) fragment).scrollToSection(section);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Both setContentView overloads rebind the bottom navigation views, because a new layout
        // brings new view instances.
        setAndRefreshBottomNavigation();
    }

    @Override
    public void setNavigationType(TwsToolbar.NavDefaultDrawable type) {
        super.setNavigationType(type);
        // Every navigation-type change re-checks whether the bottom menu should exist.
        refreshBottomNavMenu();
    }

    @Override
    public void setupHeader() {
        RootFragment rootFragment = fragment();
        // Without a fragment the header is left unchanged; otherwise the title, title layout and
        // toolbar behaviour all come from the fragment.
        if (rootFragment != null) {
            setTitle(rootFragment.getTitle(), rootFragment.getTitleView());
            setBehaviors(rootFragment.toolbarBehavior(), true, rootFragment.toolbarExpanded());
        }
    }

    @Override
    public void setupPrivacyMode() {
        // Nothing happens before a fragment exists; afterwards the fragment's toggle preference is
        // passed to the base setup.
        if (fragment() != null) {
            super.setupPrivacyMode(fragment().isPrivacyModeToggleEnabled());
        }
    }

    @Override
    public boolean showFeedbackButton() {
        return true;
    }

    @Override
    public boolean showHeaderFyiButton() {
        // FYI button shown when there is no fragment yet or the fragment allows notifications on
        // the toolbar.
        return fragment() == null || fragment().allowNotificationsOnToolbar();
    }

    @Override
    public void showImpactTooltip() {
        // Replaces any earlier layer reference; the survey listener opens the CQE bottom sheet.
        m_introLayer = new IntroLayer(this, contentView());
        m_introLayer.setOnCqeListener(this::showCqeBottomSheet);
        m_introLayer.show();
    }

    @Override
    public void startSearch() {
        // The search goes through navigateAway, so the fragment can hold or redirect it before its
        // own startSearch or the inherited one runs.
        navigateAway(() -> {
            if (!fragment().startSearch(RootContainerActivity.this)) {
                RootContainerActivity.super.startSearch();
            }
        });
    }

    @Override
    public boolean subscribeOnResumeEvent() {
        // Assumes a root fragment exists when the resume subscription is decided.
        return fragment().subscribeOnActivityResume();
    }

    @Override
    public boolean supportsBottomSheetConfigMenu() {
        return fragment().supportsBottomSheetConfigMenu();
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    @Override
    public boolean supportsWideScreen() {
        return true;
    }

    private void setAndRefreshBottomNavigation() {
        // Nothing is bound when the bottom or title navigation menu cannot be shown; the feature
        // flag decides whether an adapter is created during initialization.
        if (canShowBottomOrInsertTitleNavMenu()) {
            initializeBottomNavMenu(contentView(), isFeatureBottomNavMenu());
            refreshBottomNavMenu();
        }
    }

    @Override
    public void switchFragmentToHomePage() {
        // Nothing happens when the homepage is unavailable.
        if (AppClient.getInstance().isHomepageAvailable()) {
            Fragment current = (Fragment) fragment();
            // The previous page is recorded only when leaving a non-homepage fragment, so repeated
            // calls keep the page that was first left.
            if (current != null && !(current instanceof HomepageFragment)) {
                m_fragmentBeforeHomePage = current.getClass();
                m_fragmentBeforeHomePageArgs = current.getArguments();
            }
            // The homepage gets the activity intent's extras, or an empty bundle when there is no
            // intent.
            Bundle intentExtras = getIntent() != null ? getIntent().getExtras() : new Bundle();
            // Posted: a dialog asks for the homepage while it resumes, inside the fragment
            // manager's transaction, where a fragment can't be replaced at once.
            BaseUIUtil.runOnUiThread(() -> switchFragment(HomepageFragment.class, intentExtras));
        }
    }

    @Override
    public void switchFragmentBack() {
        // The remembered class is cleared before switching, so a second call does nothing until
        // switchFragmentToHomePage records a page again.
        if (m_fragmentBeforeHomePage != null) {
            Class<? extends Fragment> page = m_fragmentBeforeHomePage;
            m_fragmentBeforeHomePage = null;
            switchFragment(page, m_fragmentBeforeHomePageArgs);
        }
    }

    /**
     * Shows the queued feature intro of the highest priority, once: it is stored as shown.
     */
    private void showTopFeatureIntro() {
        FeatureIntro intro = FeatureIntroManager.getInstance().getTopFeatureIntro2();
        if (intro != null) {
            // CRYPTO gets the crypto dialog and any other intro gets the crypto-plus dialog; the
            // intro name is the fragment tag.
            FeatureIntroDialogFragment dialog = intro == FeatureIntro.CRYPTO ? new CryptoIntroDialogFragment() : new CryptoPlusIntroDialogFragment();
            dialog.show(getSupportFragmentManager(), intro.name());
            // Marked shown and persisted as soon as the dialog is shown, not when it is closed.
            intro.state(FeatureIntro.State.STATE_SHOWN);
            SharedPersistentStorage.getInstance().saveFeatureIntro();
        }
    }

    @Override
    public boolean switchToPage(PortfolioPageNames pageSymbol, boolean reloadIfNeed) {
        RootFragment fragment = fragment();
        // A page-switching fragment decides itself and its result is returned; otherwise the
        // request is stored and the method returns false.
        if (fragment instanceof PortfolioPageSwitcher) {
            return ((PortfolioPageSwitcher) fragment).switchToPage(pageSymbol, reloadIfNeed);
        } else {
            m_needToSwitchToPortfolioPage = pageSymbol;
            if (reloadIfNeed) {
                // An empty bundle is enough: onAttachFragment adds the stored page name when the
                // portfolio fragment attaches.
                Bundle intentExtras = new Bundle();
                changeFragment(ActivityTracker.instance().getPortfolioClass(), intentExtras);
            }
            return false;
        }
    }

    private void tryShowAccMenuIntroTooltip() {
        if (m_accMenuIntroTooltip != null) {
            return;
        }

        TooltipType tooltipType = TooltipType.ACCOUNT_MENU_INTRODUCTION;
        // Not shown on the portfolio container, nor when the tooltip type says it should not
        // appear.
        boolean allowToShow = tooltipType.shouldBeShown() && !(fragment() instanceof PortfolioContainerFragment);
        if (!allowToShow) {
            return;
        }

        m_accMenuIntroTooltip = TooltipFactory.getInstance().createTooltip(this, tooltipType, Gravity.TOP | Gravity.START);
        // A factory returning null leaves the field null, so a later call can try again.
        if (m_accMenuIntroTooltip != null) {
            final View headerMenu;
            TwsToolbar toolbar = getTwsToolbar();
            if (toolbar != null) {
                headerMenu = toolbar.getNavigationView();
            } else {
                headerMenu = null;
            }
            // Returns without showing when the toolbar has no navigation view; the field stays
            // set, so later calls return at the first check.
            if (headerMenu == null) {
                return;
            }

            final Button btnTooltipAction = m_accMenuIntroTooltip.getView().findViewById(R.id.btnTooltipAction);
            if (btnTooltipAction != null) {
                btnTooltipAction.setText(StringResources.getString(R.string.TAKE_ME_THERE));
                // The click reads the field when it happens and acts only if both the tooltip and
                // the drawer exist.
                btnTooltipAction.setOnClickListener(v -> {
                    NavigationDrawer navDrawer = navigationDrawer();
                    final Tooltip tooltip = m_accMenuIntroTooltip;
                    if (tooltip != null && navDrawer != null) {
                        tooltip.dismiss();
                        navDrawer.openAccountMenu();
                    }
                });
            }

            showTooltip(m_accMenuIntroTooltip, headerMenu);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        // Same rebinding of the bottom navigation as the layout-ID overload.
        super.setContentView(view, layoutParams);
        setAndRefreshBottomNavigation();
    }
}
