/*
 * Follows the app's activity lifecycle to know which activity the user sees, and holds session
 * state that screens read: the account type and the page that resumed last. start registers the
 * one instance as lifecycle callbacks; after that, the started and resumed callbacks move an
 * activity to the end of the list, and the stopped and destroyed callbacks remove it. The same
 * callbacks settle pending targets registered with whenTargetReached. The static accessors build
 * ActivityClasses helpers on one shared instance, so all screen lookups agree.
 */
package activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import account.AccountType;
import atws.shared.activity.base.TargetActivityCallback;
import atws.shared.app.AppContext;
import browser.BrowserLauncher;
import ssoserver.SsoAction;

/**
 * Tracks the state of the running app: its started activities, the top one last, and the account
 * type of the session.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * The one tracker, made at class load; every static accessor reads it.
     */
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    /**
     * Every static helper factory binds its inner helper to this instance, so they all see the
     * same screen classes.
     */
    private static final ActivityClasses s_classes = new ActivityClasses();
    /**
     * Shared with PortfolioSwitcher.isPageShown, which compares against the page stored here.
     */
    private static final ActivityClasses.PortfolioState s_portfolioState = new ActivityClasses.PortfolioState();

    /**
     * Ordered by the last start or resume, with the top activity last; the remove before each add
     * keeps it free of duplicates.
     */
    private final List<Activity> m_activities = new ArrayList<>();
    /**
     * Pending targets; each leaves the list once it is reached.
     */
    private final List<Target> m_targets = new ArrayList<>();
    private Application m_application;
    private AccountType m_accountType;
    private atws.shared.app.TrackedFragment m_activeFragment;

    public static ActivityTracker instance() {
        return INSTANCE;
    }

    /**
     * The account type of the session, or null before a login.
     */
    public static AccountType getCurrent() {
        // Same field as endUserStatus, so the two always agree.
        return INSTANCE.m_accountType;
    }

    /**
     * The activity the user sees, or null when the app is in the background.
     */
    public static Activity topActivity() {
        // Empty once every activity has stopped or after stop(), so the result is null then.
        List<Activity> activities = INSTANCE.m_activities;
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static ActivityClasses activityClasses() {
        return s_classes;
    }

    /**
     * The logged-in user's account tier is known.
     */
    public static boolean hasEndUserStatus() {
        // Only the reference is checked, so an AccountType whose reset cleared its code still
        // counts as known.
        return instance().m_accountType != null;
    }

    public static AccountType endUserStatus() {
        return instance().m_accountType;
    }

    public static ActivityClasses getActivityClasses() {
        return s_classes;
    }

    public static ActivityClasses.PortfolioState getPortfolioState() {
        return s_portfolioState;
    }

    /**
     * The alert editor.
     */
    public Class<? extends android.app.Activity> alertEditActivity() {
        return s_classes.getAlertEditActivityClass();
    }

    /**
     * The contract details screen, where the app has one.
     */
    public Class<? extends android.app.Activity> getContractDetailsActivityClass() {
        return s_classes.getContractDetailsActivityClass();
    }

    /**
     * Each call builds a new helper; the helpers keep no state except a ScreenIntents or
     * Launcher's class.
     */
    public static ActivityClasses.PortfolioSwitcher getPortfolioSwitcher() {
        return s_classes.new PortfolioSwitcher();
    }

    public static navigation.LensIntents getLensIntents() {
        return s_classes.new LensIntents();
    }

    public static ActivityClasses.WebAppIntents getWebAppIntents() {
        return s_classes.new WebAppIntents();
    }

    /**
     * Both pass a null class, so their intents are always null.
     */
    public static ActivityClasses.ScreenIntents getTradeWorldwideIntents() {
        return s_classes.new ScreenIntents(null);
    }

    public static ActivityClasses.ScreenIntents getFxConvIntents() {
        return s_classes.new ScreenIntents(null);
    }

    public static ActivityClasses.ScreenIntents getDiscoverIntents() {
        return s_classes.new ScreenIntents(atws.impact.explore.DiscoverActivity.class);
    }

    public static ActivityClasses.OptionsIntents getOptionsIntents() {
        return s_classes.new OptionsIntents();
    }

    /**
     * The trade launcher and the option analysis launcher are the same launchpad launcher, and
     * both show the launchpad sheet.
     */
    public static ActivityClasses.Launcher getTradeLauncher() {
        return s_classes.new TradeLaunchpadLauncher();
    }

    public static ActivityClasses.Launcher getStockScannersLauncher() {
        return s_classes.new Launcher(s_classes.getScannersActivityClass());
    }

    public static ActivityClasses.Launcher getOptAnalysisLauncher() {
        return s_classes.new TradeLaunchpadLauncher();
    }

    /**
     * Both return the tracker itself, so callers reach its instance methods.
     */
    public static ActivityTracker getReferralSupport() {
        return INSTANCE;
    }

    public static ActivityTracker getActivityNavigator() {
        return INSTANCE;
    }

    /**
     * The intent of the main screen.
     */
    public Intent buildIntent(Context context) {
        // Relies on the root class being non-null.
        return new Intent(context, s_classes.getRootActivityClass());
    }

    /**
     * The main screen's pages: the homepage, the portfolio and the default one, the watchlist.
     */
    public Class<? extends Fragment> getHomepageClass() {
        return atws.activity.homepage.HomepageFragment.class;
    }

    public Class<? extends Fragment> getPortfolioClass() {
        return atws.activity.portfolio.PortfolioContainerFragment.class;
    }

    /**
     * The watchlist fragment differs with the app feature flag.
     */
    public Class<? extends Fragment> rootFragment() {
        return control.AppFeatures.isImpact() ? atws.impact.quotes.ImpactQuotesFragment.class : atws.activity.quotes.QuotesFragment.class;
    }

    /**
     * The page that resumed last, or null.
     */
    public atws.shared.app.TrackedFragment activeFragment() {
        return m_activeFragment;
    }

    /**
     * Wraps the fragment in a new TrackedFragment on each call; activeFragment returns the latest
     * one.
     */
    public void setActiveFragment(Fragment fragment) {
        m_activeFragment = new atws.shared.app.TrackedFragment(fragment);
    }

    public static control.AppConfig config() {
        return control.AppContext.instance().config();
    }

    public static ActivityClasses.TaxLotsIntents taxLots() {
        return s_classes.new TaxLotsIntents();
    }

    public static ActivityClasses.Exercise exercise() {
        return s_classes.new Exercise();
    }

    public static void showConvertSheet(FragmentManager manager, Context context, String tag) {
        s_classes.showConvertSheet(manager, context, tag);
    }

    /**
     * The account may get money in: the session allows deposits.
     */
    public static boolean isDepositSupported() {
        // Reads the "deposit" feature of the session's account features.
        return control.AppContext.instance().getAccountFeatures().has("deposit");
    }

    /**
     * Opens the deposit page of the account management.
     */
    public static void startDeposit(Activity activity) {
        // Opens the fund-account SSO action in the browser.
        BrowserLauncher.launchSsoAction(activity, SsoAction.TA_FUND_ACCOUNT);
    }

    /**
     * Calls the callback when an activity that the target accepts is started, once.
     */
    public void whenTargetReached(Activity from, Predicate<Activity> target, TargetActivityCallback callback) {
        // Stores the starting activity's intent so its extras can be compared when the target
        // starts; the check happens in onActivityStarted.
        m_targets.add(new Target(from.getIntent(), target, callback));
    }

    /**
     * The tracker follows the app's activities.
     */
    public boolean isEnabled() {
        return m_application != null;
    }

    /**
     * Tracking begins only after this registration; isEnabled reports whether it happened.
     */
    public void start(Application application) {
        m_application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Stops tracking; the app is ending.
     */
    public void stop() {
        // Unregisters only when started, but clears the list either way, so topActivity returns
        // null afterward.
        if (m_application != null) {
            m_application.unregisterActivityLifecycleCallbacks(this);
            m_application = null;
        }
        m_activities.clear();
    }

    /**
     * The context to show things in: the top activity, else the application's.
     */
    public Context getContext() {
        Activity top = topActivity();
        // Falls back to the application context when no activity is on screen.
        return top != null ? top : AppContext.instance().context();
    }

    public void setAccountType(AccountType accountType) {
        m_accountType = accountType;
    }

    /**
     * A paid account; demo and free accounts are not full.
     */
    public boolean isFullAccount() {
        // A "demo" or "free" code, or no type at all, gives false.
        return m_accountType != null && m_accountType.isPaid();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Moves the activity to the end: with [A, B], restarting A gives [B, A].
        m_activities.remove(activity);
        m_activities.add(activity);
        // Loops over a copy so that removing a reached target does not disturb the loop. A target
        // fires only when its predicate accepts the activity and its callback confirms it.
        for (Target target : new ArrayList<>(m_targets)) {
            if (target.accepts.test(activity) && target.callback.isTargetReached(activity)) {
                m_targets.remove(target);
                // True when neither intent has extras, or when both have extras with the same key
                // set. Values are not compared, so the same keys with different values still give
                // true.
                boolean sameExtras = target.from.getExtras() == null ? activity.getIntent().getExtras() == null
                        : activity.getIntent().getExtras() != null && target.from.getExtras().keySet().equals(activity.getIntent().getExtras().keySet());
                target.callback.onTargetReached(activity, sameExtras);
            }
        }
    }

    /**
     * A pending wait: the starting intent, the test for the target activity and the callback to
     * run.
     */
    private static class Target {
        final Intent from;
        final Predicate<Activity> accepts;
        final TargetActivityCallback callback;

        Target(Intent from, Predicate<Activity> accepts, TargetActivityCallback callback) {
            this.from = from;
            this.accepts = accepts;
            this.callback = callback;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A resume is treated like a start: it moves the activity to the top again and rechecks
        // the pending targets.
        onActivityStarted(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stopped activities leave the list, so it holds only activities that are started.
        m_activities.remove(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes the activity again in case it is destroyed without a stop having removed it.
        m_activities.remove(activity);
    }

    /**
     * The activity on top.
     */
    public Activity current() {
        // Same result as topActivity.
        return topActivity();
    }
}
