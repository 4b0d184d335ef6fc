/*
 * Robolectric tests of the trade launchpad bottom sheet on the main screen. showSheet(user,
 * password) logs in, builds the root screen around TwsTradeLaunchpadFragment, opens the sheet
 * through the trade tool's deep link, and finds it by BaseTradeLaunchpadFragment.TAG. showSheet()
 * without arguments shows a new sheet under the same tag on the screen already built, so that each
 * button can be clicked on a sheet of its own. The tests check the counters and the recently
 * viewed list, which is seeded in the PositionCache database, then where each button leads. They
 * also cover how a read-only login asks for a full one, and what an account without funds shows.
 */
package atws.impact.dialogs.tradelaunchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.liveorders.OrdersTradesActivity;
import atws.activity.login.LoginActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.orders.OrderEditActivity;
import atws.activity.orders.OrderEditFragment;
import atws.activity.selectcontract.ContractSearchTest;
import atws.activity.portfolio.BaseTradeLaunchpadFragment;
import atws.activity.tradelaunchpad.TwsTradeLaunchpadFragment;
import atws.app.R;
import atws.app.TwsApp;
import atws.shared.orders.swap.SwapBottomSheetDialogFragment;
import atws.shared.util.MobileTool;
import com.connection.connect.ConnectionType;
import contractdetails.ContractDetailsData;
import control.AppContext;
import login.Credentials;
import positioncache.PositionCache;

/**
 * The trade launchpad's bottom sheet, shown from the main screen as the code shows it: the
 * account's counters and recurring investments, the recently viewed contracts with their market
 * data, its buttons, and the funding state of the account.
 */
public class ImpactTradeLaunchpadBottomSheetTest extends SessionTestBase {
    /**
     * Set by the tests before any sheet is shown; showSheet() requires it to be set already.
     */
    private ActivityController<RootContainerActivity> m_screen;

    @After
    public void closeScreen() throws Exception {
        if (m_screen != null) {
            // Every dialog fragment is dismissed first, so no sheet remains when the screen is
            // destroyed.
            for (Fragment fragment : m_screen.get().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismiss();
                }
            }
            await(() -> true);
            m_screen.pause().stop().destroy();
        }
    }

    private ImpactTradeLaunchpadBottomSheet showSheet(String user, String password) throws Exception {
        // Logs in live with the given credentials; the await below blocks until the account and
        // its features have loaded.
        AppClient.getInstance().beginLogin(new Credentials(user, password, null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null && AppContext.instance().getAccountFeatures() != null);
        // The root screen is told by this extra which fragment class to host.
        Intent intent = new Intent().putExtra("atws.root.fragment", TwsTradeLaunchpadFragment.class);
        m_screen = Robolectric.buildActivity(RootContainerActivity.class, intent).setup();
        // the trade tool's deep link shows the sheet
        MobileTool.getMobileToolByToolId("fab").open(m_screen.get(), Uri.parse("tws://fab"), null);
        // Showing the sheet commits a fragment transaction, so the test waits until the tag
        // resolves to a fragment.
        await(() -> m_screen.get().getSupportFragmentManager().findFragmentByTag(BaseTradeLaunchpadFragment.TAG) != null);
        ImpactTradeLaunchpadBottomSheet sheet = (ImpactTradeLaunchpadBottomSheet) m_screen.get().getSupportFragmentManager().findFragmentByTag(BaseTradeLaunchpadFragment.TAG);
        // The sheet's view is created after the fragment is added, so the test waits again before
        // returning the sheet.
        await(() -> sheet.getView() != null);
        return sheet;
    }

    private ImpactTradeLaunchpadBottomSheet showSheet() throws Exception {
        // Uses the same tag as the deep link, so the helpers and closeScreen find this instance in
        // the same way.
        ImpactTradeLaunchpadBottomSheet sheet = ImpactTradeLaunchpadBottomSheet.newInstance();
        sheet.show(m_screen.get().getSupportFragmentManager(), BaseTradeLaunchpadFragment.TAG);
        await(() -> sheet.getView() != null);
        return sheet;
    }

    private static String text(View root, int id) {
        // Fails with a cast or null error if the id is missing or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void sheetShowsCountersRecurringAndRecentsAndOpensScreens() throws Exception {
        // the contracts the user viewed last, the last first
        try (PositionCache cache = new PositionCache(TwsApp.instance())) {
            for (String conidEx : new String[]{"265598@SMART", "272093@SMART"}) {
                ContentValues row = new ContentValues();
                row.put("conidex", conidEx);
                row.put("viewed", "265598@SMART".equals(conidEx) ? 2 : 1);
                cache.getWritableDatabase().insert("positions", null, row);
            }
        }
        ImpactTradeLaunchpadBottomSheet sheet = showSheet("alice", "alice123");
        View view = sheet.getView();

        // the account summary: two working orders, one trade, of the two options those in the money
        await(() -> "2".equals(text(view, R.id.orders_count)) && "1".equals(text(view, R.id.trades_count)));
        assertTrue(view.findViewById(R.id.option_pos_item_count).isShown());
        // Allows any count from 0 to 2 out of the 2 options, because whether an option is in the
        // money depends on current prices.
        assertTrue(text(view, R.id.option_pos_item_count).matches("[0-2] / 2"));
        // the two recurring investments, counted without the plus icon
        await(() -> "2".equals(text(view, R.id.recurring_investment_item_count)));
        assertFalse(view.findViewById(R.id.recurring_investment_plus_icon).isShown());
        // the account is funded: the trading buttons stay
        assertTrue(view.findViewById(R.id.trading_buttons).isShown());
        assertFalse(view.findViewById(R.id.fund_account_container).isShown());

        // the recently viewed contracts with their change from the server's market data
        RecyclerView recents = view.findViewById(R.id.recents_list);
        // Waits until both rows exist and the second row's change is filled, so market data has
        // reached the list.
        await(() -> recents.getChildCount() == 2 && !text(recents.getChildAt(1), R.id.change).isEmpty());
        assertEquals("AAPL", text(recents.getChildAt(0), R.id.symbol));
        assertEquals("MSFT", text(recents.getChildAt(1), R.id.symbol));
        // the sheet opens expanded
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, ((BottomSheetDialog) sheet.getDialog()).getBehavior().getState());

        // a recent contract opens its details
        recents.getChildAt(0).performClick();
        // The tap on the first row starts details for the first contract, the one with the higher
        // viewed value.
        Intent details = shadowOf(m_screen.get()).getNextStartedActivity();
        assertEquals(ContractDetailsActivity2.class.getName(), details.getComponent().getClassName());
        assertEquals("265598", ((ContractDetailsData) details.getSerializableExtra("atws.contractdetails.data")).conid());

        // the orders counter opens the orders page
        view.findViewById(R.id.orders_count_container).performClick();
        Intent orders = shadowOf(m_screen.get()).getNextStartedActivity();
        assertEquals(OrdersTradesActivity.class.getName(), orders.getComponent().getClassName());
        // The counter opens the orders screen on its ORDERS page, selected through this extra.
        assertEquals("ORDERS", orders.getStringExtra("atws.orders.page"));

        // sell takes the contract that the search picks to the order entry; options search options
        showSheet().getView().findViewById(R.id.btn_sell).performClick();
        // pick() is given the search intent and a symbol; the activity it returns is the one that
        // started the order entry.
        Intent order = shadowOf(ContractSearchTest.pick(shadowOf(m_screen.get()).getNextStartedActivity(), "MSFT")).getNextStartedActivity();
        assertEquals(OrderEditActivity.class.getName(), order.getComponent().getClassName());
        // Unlike the buy on the details screen, the full conidex with its exchange part is checked
        // here.
        assertEquals("272093@SMART", order.getStringExtra(OrderEditFragment.EXTRA_CONIDEX));
        assertEquals('S', order.getCharExtra(OrderEditFragment.EXTRA_SIDE, ' '));
        showSheet().getView().findViewById(R.id.btn_options).performClick();
        // The options button opens the search directly in its OPTIONS section.
        assertEquals("OPTIONS", shadowOf(m_screen.get()).getNextStartedActivity().getStringExtra("atws.search.section"));

        // swap opens the swap sheet in its place
        showSheet().getView().findViewById(R.id.btn_swap).performClick();
        // Both conditions are needed: the swap sheet is present and the launchpad sheet is gone,
        // meaning one replaced the other.
        await(() -> m_screen.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SwapBottomSheetDialogFragment)
                && m_screen.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ImpactTradeLaunchpadBottomSheet));
    }

    /**
     * Logs in through the login screen itself with the read-only switch checked. It waits for both
     * the app context and the client's login state, then asserts that the session is read-only.
     */
    private void logInReadOnly() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CompoundButton) login.findViewById(R.id.login_read_only)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_user)).setText("alice");
        ((EditText) login.findViewById(R.id.login_password)).setText("alice123");
        login.findViewById(R.id.login_button).performClick();
        await(() -> AppContext.instance().isLoggedIn() && AppClient.getInstance().getLoginState().isLoggedIn());
        assertTrue(AppClient.getInstance().isReadOnly());
    }

    @Test
    public void readOnlyLoginAsksForTheFullLoginBeforeBuyingAndGoesOnReadWrite() throws Exception {
        logInReadOnly();
        m_screen = Robolectric.buildActivity(RootContainerActivity.class, new Intent().putExtra("atws.root.fragment", TwsTradeLaunchpadFragment.class)).setup();
        // In a read-only session, buy starts the login screen instead of the contract search.
        showSheet().getView().findViewById(R.id.btn_buy).performClick();
        Intent prompt = shadowOf(m_screen.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), prompt.getComponent().getClassName());

        // The prompt's intent is built into a real login screen, which comes up with the user name
        // already filled in.
        LoginActivity upgrade = Robolectric.buildActivity(LoginActivity.class, prompt).setup().get();
        assertEquals("alice", ((EditText) upgrade.findViewById(R.id.login_user)).getText().toString());
        // a wrong password leaves the session read-only
        ((EditText) upgrade.findViewById(R.id.login_password)).setText("wrong");
        upgrade.findViewById(R.id.login_button).performClick();
        await(() -> "Invalid user name or password.".contentEquals(((TextView) upgrade.findViewById(R.id.login_message)).getText()));
        // A failed upgrade leaves the session as it was, still read-only.
        assertTrue(AppClient.getInstance().isReadOnly());
        ((EditText) upgrade.findViewById(R.id.login_password)).setText("alice123");
        upgrade.findViewById(R.id.login_button).performClick();
        // A successful login closes the prompt, and the session becomes read-write.
        await(upgrade::isFinishing);
        assertFalse(AppClient.getInstance().isReadOnly());
        // The buy that was held while the prompt was open continues from the root screen and opens
        // the search.
        assertEquals("the buy goes on", atws.activity.selectcontract.ContractSearchActivity.class.getName(),
                shadowOf(m_screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullLoginPromptThatIsLeftDropsItsAction() throws Exception {
        logInReadOnly();
        m_screen = Robolectric.buildActivity(RootContainerActivity.class, new Intent().putExtra("atws.root.fragment", TwsTradeLaunchpadFragment.class)).setup();
        showSheet().getView().findViewById(R.id.btn_buy).performClick();
        ActivityController<LoginActivity> prompt = Robolectric.buildActivity(LoginActivity.class, shadowOf(m_screen.get()).getNextStartedActivity()).setup();
        // Leaving the prompt with back, then destroying it, abandons the full login together with
        // the buy waiting on it.
        prompt.get().onBackPressed();
        prompt.pause().stop().destroy();

        // the next login opens no search
        AppClient.getInstance().disconnect(new control.DisconnectParams().withLogout(true).withReconnect(false));
        Thread.sleep(1000); // LoginTask drops a login within a second of the last
        logInReadOnly();
        // Drains every intent started since the prompt; none of them may be the search, which
        // shows the dropped buy is not replayed.
        for (Intent started; (started = shadowOf(m_screen.get()).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains("ContractSearchActivity"));
        }
    }

    @Test
    public void accountWaitingForFundsShowsFundingInPlaceOfTrading() throws Exception {
        // dave's account holds nothing yet
        ImpactTradeLaunchpadBottomSheet sheet = showSheet("dave", "dave123");
        View view = sheet.getView();
        // For an account without funds, the funding section replaces both the trading buttons and
        // the orders and trades counters.
        await(() -> view.findViewById(R.id.fund_account_container).isShown());
        assertFalse(view.findViewById(R.id.trading_buttons).isShown());
        assertFalse(view.findViewById(R.id.orders_trades_count_container).isShown());

        view.findViewById(R.id.btn_fund_account).performClick();
        // The fund button starts an ACTION_VIEW intent rather than an in-app screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(m_screen.get()).getNextStartedActivity().getAction());
    }
}
