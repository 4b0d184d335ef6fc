package atws.activity.base;

import android.app.AlertDialog;
import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import app.attrs.AppClient;
import atws.activity.navmenu.NavigationDrawer;
import atws.app.R;
import atws.shared.activity.base.ActivityState;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.bulletin.BulletinsMessageHandler;
import atws.shared.ui.tooltip.Tooltip;
import control.AppFeatures;
import navigation.NavigationGuard;
import p5.DisclaimerDialogs;
import atws.shared.activity.configmenu.ConfigMenuProvider;
import atws.shared.activity.configmenu.Configurable;
import atws.shared.ui.TwsToolbar;
import utils.AppLogger;

/**
 * The base of the app's screens: they show the server's halted-trading messages.
 */
public abstract class BaseActivity<T extends BaseSubscription<?>> extends AppCompatActivity implements Configurable, NavigationGuard, BaseLogicProvider, FeedbackCapable {
    public static final int HALTED_DIALOG = 36;
    public static final int NOT_CONNECTED_DIALOG = 3;
    public static final int EXIT_CONFIRM_DIALOG = 98;
    /**
     * The count of the screens' intents, which their fragments' subscription keys name.
     */
    public static final String EXTRA_COUNTER = "atws.intent.counter";
    private static final java.util.concurrent.atomic.AtomicInteger s_counter = new java.util.concurrent.atomic.AtomicInteger();

    /**
     * The layout that holds a screen's fragment, its title bar and its bottom menu.
     */
    public enum ContainerType {
        IMPACT, COORDINATOR_LAYOUT
    }

    /**
     * How the toolbar behaves while the page scrolls.
     */
    public enum ToolbarBehavior {
        NONE, DISABLED
    }

    private String m_haltedAlert;
    private ContainerType m_rootContainerType;
    private BaseActivityLogic m_baseLogic;
    private ActivityState m_state = ActivityState.CREATED;
    private feedback.FeedbackLogic m_feedbackLogic;
    private Dialog m_pageConfigDialog;
    private final tooltip.ToolTipHandler m_toolTipHandler = new tooltip.ToolTipHandler();
    private atws.impact.feedback.ImpactFeedbackTooltip m_feedbackTooltip;
    private boolean m_restoreFeedbackTooltip;

    /**
     * A screen's first data arrived.
     */
    public static void notifyOnData() {
        AppLogger.debug("Screen data arrived");
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        getSupportFragmentManager().addFragmentOnAttachListener((manager, fragment) -> registerFragment(fragment));
        super.onCreate(savedInstanceState);
        m_restoreFeedbackTooltip = savedInstanceState != null && atws.impact.feedback.ImpactFeedbackTooltip.isFeedbackShown(savedInstanceState);
        m_baseLogic = createBaseActivityLogic(createActivityInterface());
        onCreateGuarded(savedInstanceState);
        TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            toolbar.getOptionsMenuView().setOnClickListener(this::onPageConfigMenuClick);
        }
    }

    /**
     * Builds the screen; with a root container type, or a title bar of its own
     * (customTitleLayoutId), the screen's layout is the root container with its toolbar.
     */
    public void onCreateGuarded(android.os.Bundle savedInstanceState) {
        if (m_rootContainerType != null || customTitleLayoutId() != 0) {
            setContentView(R.layout.root_container);
        }
    }

    public void setRootContainerType(ContainerType type) {
        m_rootContainerType = type;
    }

    /**
     * The view that the screen's layout was put in.
     */
    public android.view.View contentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_state = ActivityState.RESUMED;
        // An activity that a collapse of the back stack passes through goes away at once.
        if (CollapseManager.getInstance().tryCollapse(this)) {
            finish();
            return;
        }
        onResumeGuarded();
        notifications.NotificationUIManager.showWaiting(this);
    }

    public void onResumeGuarded() {
    }


    /**
     * The screen's drawer follows its start and stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        NavigationDrawer drawer = navigationDrawer();
        if (drawer != null) {
            drawer.onStart();
        }
    }

    @Override
    protected void onStop() {
        NavigationDrawer drawer = navigationDrawer();
        if (drawer != null) {
            drawer.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        m_state = ActivityState.PAUSED;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The screen's tooltips close with it; a rebuilt screen shows its own.
        m_toolTipHandler.dismiss();
        if (m_feedbackTooltip != null) {
            m_feedbackTooltip.closeTooltip();
        }
        dismissPageConfigurationDialog();
        onDestroyGuarded();
        super.onDestroy();
    }

    public void onDestroyGuarded() {
    }

    @Override
    protected void onSaveInstanceState(@androidx.annotation.NonNull android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        m_state = ActivityState.SAVED;
        if (m_feedbackTooltip != null) {
            m_feedbackTooltip.saveState(outState);
        }
        onSaveInstanceStateGuarded(outState);
    }

    public void onSaveInstanceStateGuarded(android.os.Bundle savedInstanceState) {
    }

    @Override
    protected void onRestoreInstanceState(@androidx.annotation.NonNull android.os.Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onRestoreInstanceStateGuarded(savedInstanceState);
    }

    public void onRestoreInstanceStateGuarded(android.os.Bundle bundle) {
    }

    /**
     * The key under which the screen's pages keep their subscriptions: the class and the counter
     * of the screen's intent, so that two screens of one class each have their own, and a screen
     * rebuilt from its intent finds its own again.
     */
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        android.content.Intent intent = getIntent();
        if (!intent.hasExtra(EXTRA_COUNTER)) {
            intent.putExtra(EXTRA_COUNTER, s_counter.incrementAndGet());
        }
        return new BaseSubscription.SubscriptionKey(getClass().getName() + "/" + intent.getIntExtra(EXTRA_COUNTER, 0));
    }

    /**
     * The screen's name in the user's feedback; null leaves it out.
     */
    public String screenNameForFeedback() {
        return null;
    }

    /**
     * Opens the feedback form, with the rating the user picked, if any.
     */
    public void startFeedbackForm(atws.impact.feedback.EmojIcon rating) {
        getOrCreateFeedbackLogic().start(rating, "Tooltip");
    }

    public feedback.FeedbackLogic getOrCreateFeedbackLogic() {
        if (m_feedbackLogic == null) {
            m_feedbackLogic = new feedback.FeedbackLogic(this);
        }
        return m_feedbackLogic;
    }

    public ActivityState states() {
        return m_state;
    }

    public BaseActivityLogic baseLogic() {
        return m_baseLogic;
    }

    public BaseActivityLogic.ActivityInterface createActivityInterface() {
        return () -> this;
    }

    public BaseActivityLogic createBaseActivityLogic(BaseActivityLogic.ActivityInterface activityInterface) {
        return new DefaultActivityLogic(activityInterface);
    }

    /**
     * A paper session without a paper account: the disclaimer tells so.
     */
    public void onNoPaperAccountDisclaimerDialogNeeded(BaseActivityLogic logic) {
        logic.showDisclaimer(DisclaimerDialogs.Disclaimer.NO_PAPER_ACCOUNT);
    }

    /**
     * The next subscribe request of the screen's pages is skipped.
     */
    public void ignoreSubscribeRequest() {
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ActivityDelegate && ((ActivityDelegate<?>) fragment).getSubscription() != null) {
                ((ActivityDelegate<?>) fragment).getSubscription().ignoreSubscribeRequest();
            }
        }
    }

    /**
     * The back key closes the open drawer, or on a navigation root asks before the app closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        return atws.activity.navmenu.NavMenuNavigator.handleBackPress(keyCode, this, navigationDrawer()) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void navigateAway(Runnable r) {
        r.run();
    }

    public boolean allowShowNavMenu() {
        return false;
    }

    /**
     * A page of the screen resumed.
     */
    public void onFragmentResumed(ActivityDelegate fragment) {
    }

    /**
     * The screen's page changed; activityTop tells whether the screen is on top.
     */
    public void onFragmentChanged(Boolean activityTop) {
    }

    public void beforeThreeDotMenuAction() {
    }

    public void clearToolbarToolViews() {
    }

    public boolean enableImpactTradeLaunchpad() {
        return AppFeatures.isImpact();
    }

    public void invalidateTradeLaunchpadFAB() {
    }

    public void onBulletinsUpdated(BulletinsMessageHandler handler) {
    }

    public void onFyisUpdated() {
    }

    public void refreshBottomNavMenuIfNeeded() {
    }

    public void refreshToolbar() {
        setupHeader();
        setupFeedbackListeners();
    }

    /**
     * Where the screen shows the toolbar's feedback button, a tap offers the emoji ratings for the
     * feedback form. The first time the button shows, and again after a rebuild while it showed,
     * the feedback tooltip points at it.
     */
    @Override
    public void setupFeedbackListeners() {
        TwsToolbar toolbar = getTwsToolbar();
        android.view.View feedbackView = toolbar == null ? null : toolbar.getFeedbackView();
        if (feedbackView == null) {
            return;
        }
        boolean shown = allowFeedback() && showFeedbackButton();
        feedbackView.setVisibility(shown ? android.view.View.VISIBLE : android.view.View.GONE);
        feedbackView.setOnClickListener(v -> m_toolTipHandler.show(
            new atws.impact.feedback.EmojiFeedbackTooltip(this, new tooltip.ToolTipHandler.ToolTipData(this::startFeedbackForm)), v));
        atws.shared.persistent.UserPersistentStorage storage = atws.shared.persistent.UserPersistentStorage.getInstance();
        if (shown && m_feedbackTooltip == null && storage != null && (m_restoreFeedbackTooltip || !storage.isFeedbackTooltipShown())) {
            storage.setFeedbackTooltipShown(true);
            m_feedbackTooltip = new atws.impact.feedback.ImpactFeedbackTooltip(this, contentView());
            m_feedbackTooltip.show();
        }
    }

    /**
     * Whether the screen shows the toolbar's feedback button; where feedback is allowed.
     */
    @Override
    public boolean showFeedbackButton() {
        return false;
    }

    public void setupHeader() {
    }

    public void setupPrivacyMode() {
    }

    /**
     * The toolbar's privacy switch shows when allowed.
     */
    public void setupPrivacyMode(boolean showPrivacySwitch) {
        TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            toolbar.setPrivacySwitchVisible(showPrivacySwitch);
        }
    }

    public boolean showHeaderFyiButton() {
        return true;
    }

    public void showImpactTooltip() {
    }

    public void showCqeBottomSheet() {
    }

    public boolean subscribeOnResumeEvent() {
        return true;
    }

    public void finishedOnIncorrectStartup() {
    }

    /**
     * The bottom menu shows where the app's setting has it, on screens with a bottom menu.
     */
    public boolean isFeatureBottomNavMenu() {
        return allowShowNavMenu();
    }

    public boolean canShowBottomOrInsertTitleNavMenu() {
        return allowShowNavMenu();
    }

    public boolean canShowNavigationCes() {
        return false;
    }

    public void setTitle(String title, int titleView) {
        TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            toolbar.setTitleText(title);
        }
        setTitle(title);
    }

    public void setBehaviors(ToolbarBehavior behavior, boolean animate, Boolean expanded) {
    }

    /**
     * Shows the tooltip at the anchor, on screens that show tooltips.
     */
    public void showTooltip(Tooltip tooltip, android.view.View anchor) {
        if (tooltip != null && anchor != null && supportsTooltips()) {
            tooltip.show(anchor);
        }
    }

    /**
     * A fragment of the screen attached.
     */
    public void registerFragment(androidx.fragment.app.Fragment fragment) {
    }

    /**
     * The layout of the screen's own title; 0 for the app's title.
     */
    public int customTitleLayoutId() {
        return 0;
    }

    public boolean supportsTooltips() {
        return false;
    }

    public boolean supportsTheming() {
        return false;
    }

    public boolean supportsWideScreen() {
        return false;
    }

    /**
     * The screen's window lets the one below show through.
     */
    public boolean isTransparent() {
        return false;
    }

    /**
     * The navigation button opens the navigation drawer, where the screen has one.
     */
    public void onNavMenuClick(android.view.View view) {
        NavigationDrawer drawer = navigationDrawer();
        if (drawer != null) {
            drawer.refreshMenuItems();
            drawer.openAccountMenu();
        }
    }

    /**
     * The action of the snackbar that a submitted order shows.
     */
    public void orderSubmitSnackbarAction() {
    }

    /**
     * The icon of the toolbar's navigation button, which opens the screen's menu.
     */
    public void setNavigationType(TwsToolbar.NavDefaultDrawable navigationType) {
        TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            toolbar.setNavDefaultDrawable(navigationType);
            toolbar.getNavigationView().setOnClickListener(this::onNavMenuClick);
        }
    }

    /**
     * The screen's toolbar, if its layout has one.
     */
    public TwsToolbar getTwsToolbar() {
        return findToolbar(getWindow().getDecorView());
    }

    /**
     * The screen's toolbars: the one its layout has, if any.
     */
    public List<TwsToolbar> getTwsToolbars() {
        List<TwsToolbar> toolbars = new java.util.ArrayList<>();
        TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            toolbars.add(toolbar);
        }
        return toolbars;
    }

    /**
     * Where the screen has a drawer, its toolbars' navigation button shows the account and opens
     * the account menu.
     */
    public static void updateToolbarNavigationView(BaseActivity<?> activity) {
        activity.runOnUiThread(() -> {
            if (activity.navigationDrawer() != null) {
                for (TwsToolbar toolbar : activity.getTwsToolbars()) {
                    toolbar.setNavDefaultDrawable(TwsToolbar.NavDefaultDrawable.ACCOUNT);
                    toolbar.getNavigationView().setOnClickListener(activity::onNavMenuClick);
                }
            }
        });
    }

    private static TwsToolbar findToolbar(android.view.View view) {
        if (view instanceof TwsToolbar) {
            return (TwsToolbar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TwsToolbar toolbar = findToolbar(((android.view.ViewGroup) view).getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }

    public void startSearch() {
    }

    /**
     * The navigation drawer; this screen has none.
     */
    public NavigationDrawer navigationDrawer() {
        return null;
    }

    /**
     * The toolbar's ⋮ opens the page's configuration menu: the bottom sheet where the screen
     * supports it, else the popup.
     */
    public void onPageConfigMenuClick(android.view.View v) {
        if (this instanceof ConfigMenuProvider) {
            ConfigMenuProvider provider = (ConfigMenuProvider) this;
            beforeThreeDotMenuAction();
            m_pageConfigDialog = provider.supportsBottomSheetConfigMenu() ? new page.config.PageConfigDialog(this, provider, supportsTheming())
                    : new PageConfigurationDialog(this, provider);
            m_pageConfigDialog.show();
        }
    }

    /**
     * Closes the page's configuration menu, if it shows.
     */
    @Override
    public void dismissPageConfigurationDialog() {
        if (m_pageConfigDialog != null) {
            m_pageConfigDialog.dismiss();
            m_pageConfigDialog = null;
        }
    }

    /**
     * The view over which the server's notifications show their snackbars.
     */
    public android.view.View snackBarView() {
        return contentView();
    }

    /**
     * The screen shows the server's notifications; a screen that the user leaves at once lets them
     * wait for the next.
     */
    public boolean allowAsyncToast() {
        return true;
    }

    /**
     * Shows a notification that the server pushed.
     */
    public void showAsyncToastSnackbar(ob.AsyncToastMessage message) {
        NotificationPresenter.showPendingTasks(this, message);
    }

    /**
     * Takes the latest of the messages the client collected.
     */
    public void updateHaltedAlertIfNeeded() {
        List<String> messages = AppClient.getInstance().getHaltedMessageList();
        m_haltedAlert = messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Dialog 36 shows the halted-trading message, 3 that the session is not connected, 98 asks
     * before the app closes.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == HALTED_DIALOG) {
            updateHaltedAlertIfNeeded();
            return new AlertDialog.Builder(this).setTitle(R.string.HALTED_TITLE).setMessage(m_haltedAlert)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        if (id == NOT_CONNECTED_DIALOG) {
            return new AlertDialog.Builder(this).setMessage(R.string.LOGIN_DISCONNECTED)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        if (id == EXIT_CONFIRM_DIALOG) {
            return new AlertDialog.Builder(this).setMessage(R.string.EXIT_CONFIRM)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> finishAffinity())
                    .setNegativeButton(android.R.string.cancel, null).create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == HALTED_DIALOG && dialog instanceof AlertDialog) {
            updateHaltedAlertIfNeeded();
            ((AlertDialog) dialog).setMessage(m_haltedAlert);
        }
    }
}
