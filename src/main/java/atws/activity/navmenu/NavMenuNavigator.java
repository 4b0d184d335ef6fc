/*
 * Routes navigation-menu selections to their destinations. The order is: a menu item's own action,
 * its intent extras (logout, upgrade, notifications, order entry, full-auth flows and more), a
 * browser URL, an external link, and finally a fragment or activity target. Static helpers decide
 * what the back key does and whether an intent would only reopen the activity already on top.
 * Menu-launched intents either start at once, when flagged "no_collapse", or first go through
 * CollapseManager. A listening instance registers with feature, web-app and settings notifiers;
 * unregister removes those same registrations, and full-UI state changes reach refreshMenuItems on
 * the UI thread through uiRefreshTask.
 */
package atws.activity.navmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import atws.activity.base.ActivityDelegate;
import atws.activity.base.BackPressAction;
import atws.activity.base.BaseActivity;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.activity.base.CollapseManager;
import atws.activity.base.NavigationRootActivity;
import atws.activity.base.AsyncActivity;
import atws.activity.base.BackPressAware;
import atws.activity.base.Refreshable;
import atws.activity.base.ActivityMarker;
import atws.activity.converter.CloseCurrenciesActivity;
import atws.activity.converter.ConverterActivity;
import atws.activity.liveorders.OrdersTradesActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.selectcontract.QueryContractActivity;
import atws.app.R;
import atws.impact.feedback.EmojIcon;
import atws.shared.activity.base.CollapseCallback;
import atws.shared.activity.base.RoRwSwitchLogic;
import atws.shared.app.LogoutHandler;
import atws.shared.app.TrackedFragment;
import atws.shared.fyi.NotificationMode;
import atws.shared.persistent.AppSettings;
import atws.shared.selectcontract.RedirectTarget;
import atws.shared.ui.component.Toasts;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.IntentUtils;

import advisors.InteractiveAdvisors;

import app.attrs.AppClient;

import text.StringUtils;

import control.AppContext;
import control.AccountsModel;
import control.ConnectionState;
import control.ConnectionStateListener;
import control.MessageListener;

import browser.BrowserLauncher;

import links.LinksDescriptor;

import navigation.NavigationGuard;

import notifications.NotificationSettings;

import options.OptionsIntents;

import portal.PortalTasks;

import resources.StringResources;

import search.SearchSections;

import ssoserver.SsoAction;

import support.SupportActions;

import feedback.FeedbackLauncher;

import activity.ActivityTracker;

import utils.DeviceInfo;
import utils.LoggerFactory;

import webdrv.WebApps;

/**
 * Handles navigation menu item actions.
 */
public abstract class NavMenuNavigator implements ConnectionStateListener, MessageListener, Refreshable {

    /**
     * Host activity.
     */
    public final AppCompatActivity activity;

    /**
     * If navigator listens for state, main-browser and settings events.
     */
    public final boolean listening;

    /**
     * getClass() is the runtime subclass, so each log line is prefixed with the concrete
     * navigator's simple name.
     */
    public final LoggerFactory logger = new LoggerFactory(getClass().getSimpleName() + ": ");

    /**
     * uiRefreshTask is declared further down, but field initializers run before the constructor
     * body, so it is already non-null when passed to WebApps here.
     */
    public NavMenuNavigator(AppCompatActivity activity, boolean listening) {
        this.activity = activity;
        this.listening = listening;
        // The same flag gates unregister, so the three registrations are added and removed
        // together or not at all.
        if (listening) {
            AppContext.instance().features().addListener(this);
            WebApps.addListener(uiRefreshTask);
            AppSettings.instance.addListener(this);
        }
    }

    /**
     * Handle 'back' button event.
     *
     * @return true if this method consumed this back-button request.
     */
    public static boolean handleBackPress(int keyCode, Activity activity, NavigationDrawer drawer) {
        if (drawer != null && drawer.drawerLayout().isDrawerVisible(Gravity.START)) {
            // Drawers close before anything else, START ahead of END, so a back press with any
            // drawer open only closes that drawer.
            drawer.drawerLayout().closeDrawer(Gravity.START);
        } else if (drawer != null && drawer.drawerLayout().isDrawerVisible(Gravity.END)) {
            drawer.drawerLayout().closeDrawer(Gravity.END);
        } else if (keyCode == KeyEvent.KEYCODE_BACK && isNavigationRoot2(activity) && !(activity instanceof BackPressAware && ((BackPressAware) activity).backPressAction().map(BackPressAction::perform).orFalse())) {
            // Reached only for the back key on a navigation root whose own back action is
            // absent or returned false; the press counts as consumed either way.
            confirmExit(activity, drawer);
        } else {
            // Also reached when the activity's own back action ran and returned true.
            // BackPressAction::perform is only evaluated for the back key on a navigation root,
            // because of short-circuiting.
            return false;
        }
        return true;
    }

    /**
     * With the open-menu-on-back setting, back opens the navigation menu instead of the exit
     * dialog; with that setting and a null drawer, nothing happens.
     */
    public static void confirmExit(Activity activity, NavigationDrawer drawer) {
        if (AppSettings.instance.openNavMenuOnBack()) {
            if (drawer != null) {
                drawer.openNavMenu();
            }
        } else {
            activity.showDialog(BaseActivity.EXIT_CONFIRM_DIALOG);
        }
    }

    /**
     * A null bundle yields null rather than throwing, so callers can pass getExtras() directly.
     */
    public static String getBundleString(Bundle bundle, String key) {
        return bundle != null ? bundle.getString(key) : null;
    }

    public static boolean canOpen(Activity activity, Intent intent) {
        return canNavigateTo(activity, intent);
    }

    /**
     * Applies only when the current activity is a QueryContractActivity. The XOR is true when
     * exactly one side is in full-auth mode: the current intent has any non-null FULLAUTH_EXTRA,
     * or the new intent's value equals the literal "FULLAUTH_EXTRA". For example, current without
     * the extra and new with it gives a mismatch, so canNavigateTo reports false.
     */
    public static boolean hasFullAuthMismatch(Activity activity, Intent intent) {
        return (activity instanceof QueryContractActivity) && (getBundleString(activity.getIntent().getExtras(), "FULLAUTH_EXTRA") != null) ^ "FULLAUTH_EXTRA".equals(getBundleString(intent.getExtras(), "FULLAUTH_EXTRA"));
    }

    public static void openIntentFromMenu(final Activity activity, final Intent intent) {
        // A "no_collapse" extra of any non-null value starts the intent directly from the given
        // activity, skipping the stack collapse.
        if (intent.getStringExtra("no_collapse") != null) {
            BaseUIUtil.startActivity(activity, intent);
        } else {
            // Collapses toward NavMenuBlankActivity. The callback starts the intent from whatever
            // activity the collapse ends on, unless the collapse was canceled or that activity is
            // null.
            CollapseCallback collapseListener = new CollapseCallback() {
                @Override
                public void onCollapse(Activity currentActivity, boolean wasCanceled) {
                    if (!wasCanceled && currentActivity != null) {
                        BaseUIUtil.startActivity(currentActivity, intent);
                    }
                }

                @Override
                public boolean accepts(Activity activity) {
                    // An activity already showing the target is accepted, except a
                    // RootContainerActivity, which is never accepted here even when its class
                    // matches.
                    return canOpen(activity, intent) && !(activity instanceof RootContainerActivity);
                }
            };
            CollapseManager.getInstance().collapseToActivityThen(activity, NavMenuBlankActivity.class, collapseListener);
        }
    }


    /**
     * Checks if activity is in "search" mode.
     */
    public static boolean isInSearchMode2(Activity activity) {
        // Only OrdersTradesActivity can report search mode; every other activity counts as not
        // searching.
        if (activity instanceof OrdersTradesActivity) {
            return ((OrdersTradesActivity) activity).isInSearchMode();
        }
        return false;
    }

    /**
     * True for any ActivityMarker, unless it also implements NavigationRootActivity and its
     * isNavigationRoot() returns false; a non-marker object is never a root.
     */
    public static boolean isNavigationRoot2(Object obj) {
        return (obj instanceof ActivityMarker) && (!(obj instanceof NavigationRootActivity) || ((NavigationRootActivity) obj).isNavigationRoot());
    }

    /**
     * True only when the intent names a component, that component is the given activity's class,
     * the activity is not searching, and there is no full-auth mismatch. A true result means the
     * target is already open.
     */
    public static boolean canNavigateTo(Activity activity, Intent intent) {
        return intent.getComponent() != null && CollapseManager.isActivityNamed(activity, intent.getComponent().getClassName()) && !isInSearchMode2(activity) && !hasFullAuthMismatch(activity, intent);
    }


    /**
     * Builds the menu's items again.
     */
    public abstract void refreshMenuItems();

    @Override
    public void refresh() {
        // Any refresh request, including those from uiRefreshTask, rebuilds the menu items.
        refreshMenuItems();
    }

    public void onShow() {
    }

    public void onHide() {
    }


    @Override
    public boolean supportsBack() {
        return true;
    }

    /**
     * Ignores incoming events.
     */
    public void onEvent(String msgId, Object msgObj) {
    }

    /**
     * Listen for features status events.
     */
    @Override
    public void onStateChanged(ConnectionState state, boolean fullUiNeeded) {
        // Only state changes that need the full UI rebuild the menu; all others are ignored.
        if (fullUiNeeded) {
            uiRefreshTask.run();
        }
    }

    /**
     * Called directly from onStateChanged and registered with WebApps, so it hops to the host's UI
     * thread; runOnUiThread runs immediately when already on that thread.
     */
    public Runnable uiRefreshTask = new Runnable() {
        private void refresh() {
            // Forwards to the navigator's refresh, which rebuilds the menu items.
            NavMenuNavigator.this.refresh();
        }

        @Override
        public void run() {
            activity.runOnUiThread(() -> refresh());
        }
    };

    /**
     * Stops listening, if registered.
     */
    public void unregister() {
        // Does nothing for a non-listening navigator; for a listening one it removes exactly the
        // listeners the constructor added.
        if (listening) {
            AppContext.instance().features().removeListener(this);
            WebApps.removeListener(uiRefreshTask);
            AppSettings.instance.removeListener(this);
        }
    }

    /**
     * Exists so the NavigationGuard callback can re-enter navigateTo once the guard lets
     * navigation proceed.
     */
    private void navigateNow(NavMenuItem2 item) {
        navigateTo(item);
    }

    /**
     * The context supplied by RoRwSwitchLogic is not used; the original extras, intent and item
     * are handled unchanged.
     */
    private void handleExtrasInContext(Bundle extras, Intent tag, NavMenuItem2 item, Context context) {
        handleExtras(extras, tag, item);
    }

    /**
     * Also ignores the callback context and opens the item's fragment, SSO action or intent
     * through openTarget.
     */
    private void openFullAuthTarget(NavMenuItem2 item, Intent tag, Context context) {
        openTarget(item.fragmentClass(), item.ssoAction(), tag);
    }

    private void showToastMessage(String message) {
        Toasts.show(activity, message);
    }

    /**
     * Open activity, opened by this item.
     */
    public void navigate(final NavMenuItem2 item) {
        // A guarding host gets the chance to intercept, and navigation happens inside its
        // navigateAway callback.
        if (activity instanceof NavigationGuard) {
            final NavMenuNavigator navigator = this;
            ((NavigationGuard) activity).navigateAway(() -> navigator.navigateNow(item));
        } else {
            navigateTo(item);
        }
    }

    public final void navigateTo(NavMenuItem2 item) {
        // An item action takes precedence over everything else, so its intent, URL and link are
        // then ignored.
        Runnable runnable = item.action();
        if (runnable != null) {
            runnable.run();
        } else {
            LinksDescriptor externalLink = item.link();
            String extraUrl = item.url();
            Intent intent = item.intent();
            Bundle extras = intent != null ? intent.getExtras() : null;
            // Extras outrank URL and link: an item with both a URL and an intent with extras goes
            // to the extras handling, and the URL is never opened.
            if (extras != null) {
                if (extras.get("FULLAUTH_CUSTOM_NAV_EXTRA") != null) {
                    final NavMenuNavigator navigator = this;
                    Bundle bundle = extras;
                    // The whole extras handling is deferred to the RoRwSwitchLogic callback; the
                    // return keeps handleExtras from also running now.
                    RoRwSwitchLogic.startOrCallback(this.activity, (Context context) -> navigator.handleExtrasInContext(bundle, intent, item, context));
                    return;
                }
                handleExtras(extras, intent, item);
            } else if (extraUrl != null) {
                BrowserLauncher.openUrl(activity, extraUrl);
            } else if (externalLink != null) {
                DeviceInfo.openLink(externalLink);
            } else {
                // Reached with a null intent or one without extras; openTarget then tries the
                // fragment class, then the SSO action, then the intent.
                openTarget(item.fragmentClass(), item.ssoAction(), intent);
            }
        }
    }

    /**
     * Keys are tested in a fixed order and the first match wins. Checks using get()!=null ignore a
     * key mapped to null, while containsKey checks match it; with no match the item's target is
     * opened.
     */
    public void handleExtras(Bundle extras, Intent intent, NavMenuItem2 item) {
        if (extras.get("UPGRADE") != null) {
            AppClient.getInstance().startUpgrade();
        } else if (extras.get("LOGOUT") != null) {
            // Disconnected shows the not-connected dialog; with features disabled the session is logged out
            // directly; otherwise LogoutHandler handles it.
            if (!AppClient.getInstance().hasSession()) {
                this.activity.showDialog(BaseActivity.NOT_CONNECTED_DIALOG);
            } else if (!AppContext.instance().features().isEnabled()) {
                AppContext.instance().disconnect("logout", true);
            } else {
                LogoutHandler.logout(AccountsModel.DEFAULT);
            }
        } else if (extras.containsKey("BETA_VERSION_EXTRA")) {
            // Opens a fixed testing URL and then records the "BETA" support event.
            BrowserLauncher.openUrl(this.activity, "https://play.google.com/apps/testing/YOUR_APP_ID");
            SupportActions.track("BETA");
        } else if (extras.get("NOTIFICATION") != null) {
            openNotification(item.fragmentClass(), intent);
        } else if (extras.get("FULLAUTH_EXTRA") != null) {
            final NavMenuNavigator navigator = this;
            // The target opens only through the RoRwSwitchLogic callback, so the full-auth switch
            // comes before the fragment, SSO action or intent is shown.
            RoRwSwitchLogic.startOrCallback(this.activity, (Context ctx) -> navigator.openFullAuthTarget(item, intent, ctx));
        } else if (extras.get("CONVERT_EXTRA") != null) {
            // Requires the host to be a BaseActivity; any other host makes this cast throw
            // ClassCastException.
            ConverterActivity.startActivity((BaseActivity) this.activity, null);
        } else if (extras.get("IBOT_FEEDBACK") != null) {
            FeedbackLauncher.launch(this.activity, null);
        } else if (extras.get("BUY_ORDER_EXPANDABLE") != null) {
            // The buy and sell entries differ only in the 'B' or 'S' passed to createOrderIntent.
            openOrderExpandable('B');
        } else if (extras.get("SELL_ORDER_EXPANDABLE") != null) {
            openOrderExpandable('S');
        } else if (extras.get("BOOK_TRADER_EXPANDABLE") != null) {
            openBookTrader();
        } else if (extras.get("OPTIONS_EXPANDABLE") != null) {
            openOptions();
        } else if (extras.get("CLOSE_CURRENCIES_EXPANDABLE") != null) {
            openCloseCurrencies();
        } else if (extras.containsKey("MANAGE_MY_ACCOUNT_EXTRA")) {
            // A duration of 1 is Toast.LENGTH_LONG.
            Toast.makeText(this.activity, StringResources.getString(R.string.LOGIN_TO_CLIENT_PORTAL), 1).show();
        } else if (extras.containsKey("PENDING_PORTAL_TASKS")) {
            // With no pending portal task the selection does nothing.
            if (PortalTasks.instance().pendingTask().isPresent()) {
                PortalTasks portalTasks = PortalTasks.instance();
                portalTasks.open(portalTasks.pendingTask().get());
            }
        } else if (extras.containsKey("INTERACTIVE_ADVISORS_ID")) {
            InteractiveAdvisors.open(this.activity);
        } else if (extras.containsKey("FEEDBACK")) {
            // Feedback is marked as given before the flow starts. The origin label depends on
            // whether account summary is the home screen.
            atws.shared.persistent.UserPersistentStorage.getInstance().setFeedbackGiven(true);
            EmojIcon emojiRating = (EmojIcon) extras.getSerializable("impact.feedback.emojicon");
            ((BaseActivity) this.activity).getOrCreateFeedbackLogic().start(emojiRating, ConnectionState.isAccountSummaryHome() ? "Account Summary" : "Navigation Menu");
        } else {
            openTarget(item.fragmentClass(), item.ssoAction(), intent);
        }
    }

    /**
     * Writes the chosen mode into the passed intent, so the intent must be non-null and is changed
     * for later users of it.
     */
    public final void openNotification(Class<? extends Fragment> fragment, Intent intent) {
        boolean showBulletins = false;
        TrackedFragment activeFragment = ActivityTracker.instance().activeFragment();
        // Bulletins are chosen only when there is an active tracked fragment whose FYI state is
        // inactive; no active fragment means FYI mode.
        if (activeFragment != null && !activeFragment.state().fyiState().isActive()) {
            showBulletins = true;
        }

        NotificationMode mode;
        String extraKey = "atws.fyi.notification_mode";

        // With FYI disabled the mode is TWS_PUSH whatever the active fragment's state.
        if (!NotificationSettings.instance().isFyiEnabled()) {
            mode = NotificationMode.TWS_PUSH;
        } else if (showBulletins) {
            mode = NotificationMode.BULLETIN;
        } else {
            mode = NotificationMode.FYI;
        }
        intent.putExtra(extraKey, mode.codeName());
        openTarget(fragment, null, intent);
    }

    public void showMessage(final String message) {
        // Under a guard, the toast is shown only from the navigateAway callback.
        if (this.activity instanceof NavigationGuard) {
            final NavMenuNavigator navigator = this;
            ((NavigationGuard) this.activity).navigateAway(() -> navigator.showToastMessage(message));
            return;
        }
        Toasts.show(this.activity, message);
    }

    /**
     * Guard callback target; passes no SSO action, so only the fragment or intent is used.
     */
    private void openFragmentNow(Class<? extends Fragment> fragment, Intent intent) {
        openTarget(fragment, null, intent);
    }

    /**
     * Open fragment.
     */
    public void openFragment(Class<? extends Fragment> fragment, Intent intent) {
        // Like navigate, a guarding host decides when the fragment is opened.
        if (this.activity instanceof NavigationGuard) {
            final NavMenuNavigator navigator = this;
            ((NavigationGuard) this.activity).navigateAway(() -> navigator.openFragmentNow(fragment, intent));
        } else {
            openTarget(fragment, null, intent);
        }
    }

    public final void openOptions() {
        Intent intent = OptionsIntents.create(this.activity);
        // "no_collapse" makes openIntentFromMenu start the options screen directly instead of
        // collapsing the stack first.
        intent.putExtra("no_collapse", "true");

        launchIntent(intent);
    }

    public final void openOrderExpandable(char c) {
        Intent intent = IntentUtils.createOrderIntent(this.activity, c, null, false);
        intent.putExtra("no_collapse", "true");

        launchIntent(intent);
    }

    public final void openBookTrader() {
        // The search is limited to these six sections, passed on as their toString() names.
        SearchSections[] fields = new SearchSections[]{
                SearchSections.STOCKS,
                SearchSections.FUTURES,
                SearchSections.OPTIONS,
                SearchSections.FOREX,
                SearchSections.BONDS,
                SearchSections.FUNDS
        };
        String[] fieldNames = new String[fields.length];
        for (int i = 0; i < fieldNames.length; i++) {
            fieldNames[i] = fields[i].toString();
        }

        // Starts in the default section's code and redirects the chosen contract to the book
        // trader.
        Intent intent = IntentUtils.createSearchIntent(this.activity, fieldNames, SearchSections.toCode(SearchSections.defaultSection()), RedirectTarget.BOOK_TRADER);
        intent.putExtra("no_collapse", "true");

        launchIntent(intent);
    }

    public final void launchIntent(Intent intent) {
        // Logged only when a component is named; launch proceeds either way.
        if (intent.getComponent() != null) {
            this.logger.log("Nav Menu " + intent.getComponent().getClassName() + " clicked " + intent, true);
        }

        openIntentFromMenu(this.activity, intent);
    }

    public final void openCloseCurrencies() {
        CloseCurrenciesActivity.startActivity((BaseActivity) this.activity, "clspcsh");
    }

    public final void openTarget(Class<? extends Fragment> fragmentClass, SsoAction url, Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // The already-open check uses the tracked top activity, which can differ from this
        // navigator's host.
        Activity currentActivity = ActivityTracker.topActivity();
        if (fragmentClass != null) {
            // A root container swaps its fragment in place rather than starting anything.
            if (this.activity instanceof RootContainerActivity) {
                ((RootContainerActivity) this.activity).changeFragment(fragmentClass, extras);
            } else if (this.activity instanceof BaseSingleFragmentActivity) {
                ActivityDelegate fragmentActivity = ((BaseSingleFragmentActivity) this.activity).fragment();
                // A single-fragment host keeps its screen only when it already shows this fragment
                // class and reports that it reconfigured with the new extras; otherwise a root
                // container is started.
                if (fragmentActivity == null || !StringUtils.areEqual(fragmentClass, fragmentActivity.getClass())) {
                    openRootFragment(extras, fragmentClass);
                } else if (!((BaseSingleFragmentActivity) this.activity).reconfigureCurrentFragmentIfNeeded(extras)) {
                    openRootFragment(extras, fragmentClass);
                }
            } else {
                openRootFragment(extras, fragmentClass);
            }
        } else if (url != null) {
            BrowserLauncher.launchSsoAction(this.activity, url);
        } else if (intent != null && intent.getComponent() != null && canNavigateTo(currentActivity, intent)) {
            if (currentActivity instanceof AsyncActivity) {
                ((AsyncActivity) currentActivity).onReconfigure(intent);
            } else {
                this.logger.log(intent.getComponent().getClassName() + " click ignored due to already opened", true);
            }
        } else if (intent != null) {
            // Also reached when the intent has no component, since canNavigateTo is false then.
            launchIntent(intent);
        }
    }

    public final void openRootFragment(Bundle extras, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(this.activity, RootContainerActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Added after the copied extras, so it replaces any extra under the same key.
        intent.putExtra("atws.root.fragment", fragmentClass);

        // Goes through launchIntent, so a "no_collapse" flag copied from the extras makes it start
        // directly; otherwise the stack is collapsed first.
        launchIntent(intent);
    }
}
