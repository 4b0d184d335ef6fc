/*
 * Tests the order entry screen against the server: a new buy's preview, submit and status sheet,
 * quantity checks, a resting limit sell filling on a price move, editing and cancelling a working
 * order that has a child, and an account change asking the new account's rules. open logs in,
 * builds the screen and waits until its order type spinner has an adapter; openNewOrder builds the
 * intent as contract details' buy button does.
 */
package atws.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import account.Account;
import activity.ActivityTracker;
import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.app.R;
import atws.impact.orders.OrderStatusBottomSheetDialogFragment;
import com.connection.connect.ConnectionType;
import contractdetails.ContractDetailsData;
import contractparams.ContractDetailsBuilder;
import control.AppContext;
import login.Credentials;

public class OrderEditTest extends SessionTestBase {
    /**
     * Set by open; closeScreen tears it down after the test.
     */
    private ActivityController<OrderEditActivity> m_screen;

    @After
    public void closeScreen() {
        if (m_screen != null) {
            m_screen.pause().stop().destroy();
        }
    }

    private OrderEditActivity open(Intent intent) throws Exception {
        // Begins a login on every call, then waits for the session and its account.
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        m_screen = Robolectric.buildActivity(OrderEditActivity.class, intent).setup();
        OrderEditActivity activity = m_screen.get();
        // The tests treat a set order type adapter as the screen being ready for input.
        await(() -> ((android.widget.Spinner) activity.findViewById(R.id.order_type)).getAdapter() != null);
        return activity;
    }

    /**
     * The order entry as contract details' buy button opens it.
     */
    private OrderEditActivity openNewOrder(String conid, char side) throws Exception {
        // The intent names the class the tracker reports for order entry, while open still builds
        // OrderEditActivity from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTracker.activityClasses().orderEntryActivity())
                .putExtra("atws.contractdetails.data", new ContractDetailsData(new ContractDetailsBuilder(conid)))
                .putExtra("atws.act.contractdetails.orderSide", side);
        return open(intent);
    }

    private static String text(OrderEditActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets quantity, then price.
     */
    private static void enter(OrderEditActivity activity, String quantity, String price) {
        ((EditText) activity.findViewById(R.id.order_quantity)).setText(quantity);
        ((EditText) activity.findViewById(R.id.order_price)).setText(price);
    }

    @Test
    public void buyPreviewSubmitThenTheStatusShows() throws Exception {
        OrderEditActivity activity = openNewOrder("265598", 'B');
        assertEquals("AAPL", text(activity, R.id.order_symbol));
        assertEquals("a stock has no bond description", View.GONE, activity.findViewById(R.id.order_bond_description_row).getVisibility());
        assertEquals("Account U1234567", text(activity, R.id.order_summary_account));
        // Submit stays disabled until a preview has run.
        assertTrue(!activity.findViewById(R.id.order_submit).isEnabled());

        enter(activity, "10", "200");
        activity.findViewById(R.id.order_preview).performClick();
        await(() -> activity.findViewById(R.id.order_summary_preview).getVisibility() == View.VISIBLE);
        String preview = text(activity, R.id.order_summary_preview);
        // 10 × 200 gives the amount 2000.00, and a commission of 1.00 makes the total 2001.00.
        assertTrue(preview, preview.startsWith("Amount 2000.00 USD\nCommission 1.00\nTotal 2001.00\n"));
        // the margin grows by half (initial) and a quarter (maintenance) of the 2000.00 bought
        assertTrue(preview, preview.endsWith("Initial margin change 1000.00\nMaintenance margin change 500.00"));

        activity.findViewById(R.id.order_submit).performClick();
        // After submit the status sheet is found by its tag.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(OrderStatusBottomSheetDialogFragment.TAG) != null);
        OrderStatusBottomSheetDialogFragment sheet = (OrderStatusBottomSheetDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(OrderStatusBottomSheetDialogFragment.TAG);
        await(() -> sheet.getView() != null && text(sheet.getView(), R.id.post_trade_status).endsWith("Filled"));
        // a limit buy above the price fills at the price: the position grows by 10
        String fill = ((TextView) sheet.getView().findViewById(R.id.post_trade_fill)).getText().toString();
        assertTrue(fill, fill.startsWith("Filled 10 at "));
        // The first position of the account goes from 100 to 110.
        assertEquals("110", server.portfolios().positions("U1234567", false).get(0).get("POSITION"));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void anInvalidQuantityIsRefusedWithoutAPreview() throws Exception {
        OrderEditActivity activity = openNewOrder("265598", 'B');
        enter(activity, "1.5", "170");
        activity.findViewById(R.id.order_preview).performClick();
        assertEquals("The quantity must be a positive multiple of 1.", text(activity, R.id.order_message));
        enter(activity, "", "170");
        activity.findViewById(R.id.order_preview).performClick();
        assertEquals("Enter a quantity.", text(activity, R.id.order_message));
        assertEquals(View.GONE, activity.findViewById(R.id.order_summary_preview).getVisibility());
    }

    @Test
    public void aRestingLimitOrderFillsWhenThePriceReachesIt() throws Exception {
        OrderEditActivity activity = openNewOrder("272093", 'S');
        enter(activity, "5", "340");
        activity.findViewById(R.id.order_preview).performClick();
        await(() -> activity.findViewById(R.id.order_submit).isEnabled());
        activity.findViewById(R.id.order_submit).performClick();
        // The subscription's order is null until the server answers, so the wait checks it before
        // reading its status.
        await(() -> "Submitted".equals(activity.fragment().getSubscription().order() == null ? null
                : activity.fragment().getSubscription().order().field("STATUS")));
        // The second position is still 40 while the sell rests.
        assertEquals("40", server.portfolios().positions("U1234567", false).get(1).get("POSITION"));

        // a move from 345 stays above the sell's limit, 340
        server.portfolios().setPrice("272093", 345);
        server.movePrices();
        // 40 - 5 = 35 once the sell fills.
        assertEquals("35", server.portfolios().positions("U1234567", false).get(1).get("POSITION"));
    }

    @Test
    public void editingAWorkingOrderModifiesItAndCancelsIt() throws Exception {
        // a child order attached to the file's working AAPL order (1)
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        // A child limit sell of 10 at 250 under order 1, given through parentId.
        Map<String, String> child = new LinkedHashMap<>();
        child.put("type", "placeOrder");
        child.put("account", "U1234567");
        child.put("conid", "265598");
        child.put("side", "S");
        child.put("quantity", "10");
        child.put("orderType", "LMT");
        child.put("price", "250");
        child.put("parentId", "1");
        boolean[] placed = new boolean[1];
        AppContext.instance().sendRequest(child, response -> placed[0] = true);
        await(() -> placed[0]);

        // Opens the working order 1 by contract id with an exchange suffix and order id.
        OrderEditActivity activity = open(new Intent().putExtra("atws.activity.conidExchange", "265598@SMART").putExtra("atws.activity.orders.orderId", 1L));
        // The order has loaded once quantity and price show 10 and 165.00.
        await(() -> "10".equals(text(activity, R.id.order_quantity)) && "165.00".equals(text(activity, R.id.order_price)));
        LinearLayout children = activity.findViewById(R.id.order_child_orders);
        await(() -> children.getChildCount() == 1);
        assertEquals("5 S 10 LMT 250.00 Submitted AAPL", ((TextView) children.getChildAt(0)).getText().toString());

        // Submitting changed values modifies order 1, the first of the account's orders.
        enter(activity, "20", "160");
        activity.findViewById(R.id.order_preview).performClick();
        await(() -> activity.findViewById(R.id.order_submit).isEnabled());
        activity.findViewById(R.id.order_submit).performClick();
        await(() -> "20".equals(server.portfolios().orders("U1234567").get(0).get("QUANTITY")));
        assertEquals("160.00", server.portfolios().orders("U1234567").get(0).get("PRICE"));

        // The cancel button shows once the order is working; after the cancel it hides.
        await(() -> activity.findViewById(R.id.order_cancel_order).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.order_cancel_order).performClick();
        await(() -> "Cancelled".equals(server.portfolios().orders("U1234567").get(0).get("STATUS")));
        await(() -> activity.findViewById(R.id.order_cancel_order).getVisibility() == View.GONE);
    }

    @Test
    public void anAccountChangeAsksTheRulesForTheNewAccount() throws Exception {
        OrderEditActivity activity = openNewOrder("265598", 'B');
        enter(activity, "10", "170");
        activity.findViewById(R.id.order_preview).performClick();
        await(() -> activity.findViewById(R.id.order_summary_preview).getVisibility() == View.VISIBLE);

        // An account the session does not hold.
        AppContext.instance().setCurrentAccount(new Account("U7654321"));
        await(() -> "Account U7654321".equals(text(activity, R.id.order_summary_account)));
        assertEquals("the preview of the other account goes", View.GONE, activity.findViewById(R.id.order_summary_preview).getVisibility());
        // the session may not trade the other account: the server refuses its rules
        await(() -> "Not an account of this session.".equals(text(activity, R.id.order_message)));
        assertNull(activity.fragment().getSubscription().delegate.rules());
    }
}
