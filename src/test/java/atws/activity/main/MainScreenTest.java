/*
 * Drives the main screen under Robolectric against the session's server, covering the login path
 * into it, the bottom bar's switching, editing and scroll-up, the toolbar's privacy toggle, the
 * notification prompt, the homepage broadcast, the menu navigator, back-to-exit and collapsing
 * stacked screens. Each controller a test builds goes into m_screens, and closeScreens tears them
 * all down after the test and clears the shared collapse manager. Two helpers reach a logged-in
 * main screen: logIn types into the login screen and opens the intent its button starts, while
 * openOn logs in through AppClient and opens the screen on a chosen fragment class. Asynchronous
 * answers are waited for with await.
 */
package atws.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.base.CollapseManager;
import atws.activity.homepage.HomepageFragment;
import atws.activity.liveorders.OrdersTradesActivity;
import atws.activity.navmenu.BottomNavigationEditorActivity;
import atws.activity.navmenu.NavMenuItem2;
import atws.activity.navmenu.NavMenuNavigator;
import atws.shared.persistent.AppSettings;
import atws.shared.util.PermissionHelper;
import com.connection.connect.ConnectionType;
import login.Credentials;
import atws.activity.login.LoginActivity;
import atws.activity.portfolio.PortfolioContainerFragment;
import atws.activity.quotes.QuotesFragment;
import atws.app.R;
import atws.impact.quotes.ImpactQuotesFragment;
import atws.shared.persistent.UserPersistentStorage;
import control.AppContext;

public class MainScreenTest extends SessionTestBase {
    /**
     * Controllers in build order; tests index it, so get(0) is the first screen opened and the
     * last entry is the newest one added.
     */
    private final List<ActivityController<?>> m_screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : m_screens) {
            // Runs each screen through the rest of its lifecycle so none stays alive into the next
            // test.
            screen.pause().stop().destroy();
        }
        // The collapse manager is a single shared instance, so a collapse still in progress would
        // otherwise carry into the next test.
        CollapseManager.getInstance().clear();
    }

    /**
     * Logs alice in from the login screen and opens the screen the login starts.
     */
    private RootContainerActivity logIn() throws InterruptedException {
        // setup() runs create, start and resume, so the login fields exist before they are filled.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        m_screens.add(login);
        ((EditText) login.get().findViewById(R.id.login_user)).setText("alice");
        ((EditText) login.get().findViewById(R.id.login_password)).setText("alice123");
        // Drains every intent the login screen started while setting up, so the intent read after
        // the click is the one the login itself starts.
        while (shadowOf(login.get()).getNextStartedActivity() != null) {
            // the screens started before this login
        }
        login.get().findViewById(R.id.login_button).performClick();
        // The login is answered asynchronously; peek waits without consuming the intent that the
        // next line takes.
        await(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        return open(shadowOf(login.get()).getNextStartedActivity());
    }

    private RootContainerActivity open(Intent intent) {
        // The intent's extras choose the page the screen opens on; the controller is kept for
        // teardown.
        ActivityController<RootContainerActivity> controller = Robolectric.buildActivity(RootContainerActivity.class, intent).setup();
        m_screens.add(controller);
        return controller.get();
    }

    /**
     * The main screen on the page of the class, for a logged-in alice.
     */
    private RootContainerActivity openOn(Class<?> page) throws InterruptedException {
        // Logs in straight through the client, without any login screen.
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        // Waits until the session is logged in and also has a current account.
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        // The "atws.root.fragment" extra names the fragment class the screen shows first.
        return open(new Intent(RuntimeEnvironment.getApplication(), RootContainerActivity.class).putExtra("atws.root.fragment", page));
    }

    @Test
    public void loginOpensMainScreenAndTheBottomBarSwitchesAndSavesThePage() throws Exception {
        // After login the page must be the watchlist, the bar stored in that order, and the title
        // "Watchlist"; switching then changes the page, the title and the stored last page, and a
        // later login reopens on that stored page.
        RootContainerActivity main = logIn();
        assertTrue(main.fragment() instanceof QuotesFragment);
        BottomNavigationView bar = main.findViewById(R.id.bottomNavigation);
        assertEquals(View.VISIBLE, ((View) bar.getParent()).getVisibility());
        assertEquals("PORTFOLIO,ORDERS_TRADES,TRADE,QUOTES", UserPersistentStorage.getInstance().bottomNavMenuIds());
        assertEquals("Watchlist", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());

        // Item id 0 is PORTFOLIO, the first entry of the stored order asserted above.
        bar.setSelectedItemId(0);
        await(() -> main.fragment() instanceof PortfolioContainerFragment);
        assertEquals("Portfolio", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(PortfolioContainerFragment.class, UserPersistentStorage.getInstance().lastFragmentClass());
        assertTrue(bar.getMenu().getItem(0).isChecked());

        // A second login screen's onLoggedIn must start the main screen on the page the switch
        // above saved.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onLoggedIn();
        assertTrue(open(shadowOf(login).getNextStartedActivity()).fragment() instanceof PortfolioContainerFragment);
    }

    @Test
    public void secondFlavoursLoginOpensItsWatchlistTable() throws Exception {
        // the cash row's layout is the flavour's when its class loads, as a build's is: this JVM's other tests run the first flavour
        assertEquals(R.layout.portfolio_cash_row, atws.activity.portfolio.PortfolioCashTable.cashRowLayout);
        // Turns the second flavour on before the login, so the main screen opens that flavour's
        // quotes fragment.
        AppSettings.instance.setImpactBuildSimulation(true);
        RootContainerActivity main = logIn();
        // The cast to Object lets the instanceof compile whatever type fragment() is declared to
        // return.
        assertTrue((Object) main.fragment() instanceof ImpactQuotesFragment);
        ViewGroup header = main.findViewById(R.id.quotes_header);
        // The header's second cell names the volume column.
        assertEquals("Volume / Avg. volume", ((TextView) header.getChildAt(1)).getText().toString());
        // a row's volume, average daily volume and IV percentile, as the server computes them
        ViewGroup quotes = main.findViewById(R.id.quotes_list);
        // The first row's visible texts must read as a symbol, two whole numbers and a whole
        // percentage.
        await(() -> quotes.getChildCount() > 0 && texts(quotes.getChildAt(0)).matches("TSLA \\d+ \\d+ \\d+%"));

        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(0);
        await(() -> main.fragment() instanceof PortfolioContainerFragment);
        ViewGroup positions = main.findViewById(R.id.portfolio_list);
        // the positions, then the cash rows in the table's own cells
        await(() -> positions != null && positions.getChildCount() == 5 && "USD".equals(texts(positions.getChildAt(4))));
        assertEquals("MSFT 330.00 100 800.00", texts(positions.getChildAt(1)));
    }

    /**
     * Flattens a view tree into its visible TextView texts in child order, one space apart.
     * Children that are hidden or not text add an empty string, and the trim and the collapsing of
     * runs of spaces remove the gaps: children "MSFT", a hidden view and "330.00" build " MSFT
     * 330.00", which becomes "MSFT 330.00".
     */
    private static String texts(View view) {
        if (view instanceof ViewGroup) {
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(' ').append(texts(((ViewGroup) view).getChildAt(i)));
            }
            return texts.toString().trim().replaceAll(" +", " ");
        }
        // Only the leaf TextView's own visibility is checked, not that of the groups around it.
        return view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void lensUsersFirstMainScreenOpensTheLensSettingsOnce() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("frank", "frank123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        RootContainerActivity main = open(new Intent(RuntimeEnvironment.getApplication(), RootContainerActivity.class).putExtra("atws.root.fragment", QuotesFragment.class));
        String firstTime = "atws.activity.webdrv.restapiwebapp.impactdashboard.firsttimeuser";
        // The first intent started is discarded, so the second must be the one with the extra set.
        shadowOf(main).getNextStartedActivity(); // the notification permission's prompt
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra(firstTime, false));
        RootContainerActivity again = open(main.getIntent());
        // Reads every intent the reopened screen started, until none is left.
        for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertFalse(started.hasExtra(firstTime));
        }
    }

    @Test
    public void headerPrivacyToggleNotificationPromptAndHomepageBroadcast() throws Exception {
        // Privacy mode is set on before the screen opens, so the toolbar shows its toggle.
        AppSettings.instance.setPrivacyMode(true);
        RootContainerActivity main = openOn(PortfolioContainerFragment.class);
        TextView privacy = main.findViewById(R.id.toolbar_privacy);
        assertEquals(View.VISIBLE, privacy.getVisibility());
        // One click turns the mode off.
        privacy.performClick();
        assertFalse(AppSettings.instance.isPrivacyMode());

        // Opening the screen asked for the notification permission.
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The answer is delivered by hand with the request code the screen used; a denial is
        // recorded in the settings.
        main.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(AppSettings.instance.isNotificationPermissionDenied());
        // With the denial recorded, a new screen asks for no permission.
        assertNull(shadowOf(open(main.getIntent())).getLastRequestedPermission());

        // A local broadcast with this action must switch the shown page to the homepage.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("atws.shared.action.switch_homepage"));
        await(() -> main.fragment() instanceof HomepageFragment);
    }

    @Test
    public void bottomBarScrollsUpOnItsPageAndLongPressEditsIt() throws Exception {
        RootContainerActivity main = openOn(PortfolioContainerFragment.class);
        BottomNavigationView bar = main.findViewById(R.id.bottomNavigation);
        List<String> received = new ArrayList<>();
        // Collects the action of every scroll-up broadcast sent through the local broadcast
        // manager.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("atws.SCROLL_UP_ACTION"));
        // Item id 0 is the portfolio item, the page already shown.
        bar.setSelectedItemId(0);
        await(() -> !received.isEmpty());
        assertTrue(main.fragment() instanceof PortfolioContainerFragment);

        ((ViewGroup) bar.getChildAt(0)).getChildAt(2).performLongClick();
        // The editor is started for a result; its intent is taken from the screen.
        Intent editorIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Not added to m_screens, so closeScreens does not tear the editor down.
        BottomNavigationEditorActivity editor = Robolectric.buildActivity(BottomNavigationEditorActivity.class, editorIntent).setup().get();
        // The content's first child holds check boxes tagged with item ids; unchecking one and
        // clicking its last child stores the new order, as the next assertion shows.
        ViewGroup items = (ViewGroup) editor.getWindow().getDecorView().findViewById(android.R.id.content);
        ((CheckBox) ((ViewGroup) items.getChildAt(0)).findViewWithTag("ORDERS_TRADES")).setChecked(false);
        ((ViewGroup) items.getChildAt(0)).getChildAt(((ViewGroup) items.getChildAt(0)).getChildCount() - 1).performClick();
        // ORDERS_TRADES is gone from the stored order; the others keep their places.
        assertEquals("PORTFOLIO,TRADE,QUOTES", UserPersistentStorage.getInstance().bottomNavMenuIds());

        // The last entry is the main screen; pausing and resuming it rebuilds the bar from the
        // stored order.
        m_screens.get(m_screens.size() - 1).pause().resume();
        // Three items remain, and with the order PORTFOLIO,TRADE,QUOTES the second is Trade.
        assertEquals(3, bar.getMenu().size());
        assertEquals("Trade", bar.getMenu().getItem(1).getTitle().toString());
    }

    @Test
    public void tradePagesSlotOpensTheSearchOverTheMainScreen() throws Exception {
        RootContainerActivity main = openOn(atws.activity.tradelaunchpad.TwsTradeLaunchpadFragment.class);
        BottomNavigationView bar = main.findViewById(R.id.bottomNavigation);
        assertEquals("Search symbols", bar.getMenu().getItem(2).getTitle().toString());
        bar.setSelectedItemId(2);
        assertEquals(atws.activity.selectcontract.ContractSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isFinishing());
    }

    @Test
    public void menuItemsRunTheirActionFirstAndBackAsksBeforeExit() throws Exception {
        RootContainerActivity main = openOn(QuotesFragment.class);
        NavMenuNavigator navigator = main.getBottomNavigationMenu();
        List<String> ran = new ArrayList<>();
        // The item carries a fragment class and a link too, yet only its action runs.
        navigator.navigate(new NavMenuItem2("a", null, PortfolioContainerFragment.class, null, null, null, "https://example.com/a", () -> ran.add("action")));
        assertEquals(1, ran.size());
        assertTrue(main.fragment() instanceof QuotesFragment);

        navigator.navigate(new NavMenuItem2("u", null, PortfolioContainerFragment.class, null, null, null, "https://example.com/u", null));
        assertEquals("https://example.com/u", shadowOf(main).getNextStartedActivity().getDataString());

        // With no link and no action the item's fragment class becomes the shown page.
        navigator.navigate(new NavMenuItem2("p", null, PortfolioContainerFragment.class, null, null, null, null, null));
        assertTrue(main.fragment() instanceof PortfolioContainerFragment);

        // An intent with the LOGOUT extra ends the session.
        navigator.navigate(new NavMenuItem2("logout", null, null, new Intent().putExtra("LOGOUT", "LOGOUT"), null, null, null, null));
        assertFalse(AppContext.instance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // onKeyDown returns true for back and shows the exit confirmation in place of finishing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.EXIT_CONFIRM), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void collapseFinishesTheScreensAboveTheTarget() throws Exception {
        RootContainerActivity main = openOn(QuotesFragment.class);
        // Two screens stacked above the main screen.
        ActivityController<OrdersTradesActivity> middle = Robolectric.buildActivity(OrdersTradesActivity.class).setup();
        ActivityController<OrdersTradesActivity> top = Robolectric.buildActivity(OrdersTradesActivity.class).setup();
        m_screens.add(middle);
        m_screens.add(top);
        // The middle screen and the main screen are paused, as screens under the top one are.
        middle.pause();
        m_screens.get(0).pause();

        // Started from the top screen: it finishes at once and the collapse remains in progress.
        CollapseManager.getInstance().collapseToActivity(top.get(), RootContainerActivity.class);
        assertTrue(top.get().isFinishing());
        assertTrue(CollapseManager.getInstance().isCollapsing());
        // Resuming the middle screen during the collapse finishes it.
        middle.resume();
        assertTrue(middle.get().isFinishing());
        // Resuming the target, the main screen, ends the collapse without finishing the screen.
        m_screens.get(0).resume();
        assertFalse(main.isFinishing());
        assertFalse(CollapseManager.getInstance().isCollapsing());
    }
}
