/*
 * Checks the screen and the sheet that show an order's status after it is placed, each given an
 * order id and account through the bundle that order builds. Both count one order submit when they
 * close, which the tests read from CounterMgr before and after. One test follows a second build
 * flavour from the order entry screen through preview and submit into the post-trade screen.
 * Another shows that dismissing the sheet for a free account brings up the sheet asking it to
 * complete its application.
 */
package atws.impact.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import account.AccountType;
import activity.ActivityTracker;
import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.orders.OrderEditActivity;
import atws.app.R;
import atws.impact.dialogs.openaccount.ImpactCompleteApplicationBottomSheetDialog;
import atws.impact.orders.posttrade.ImpactPostTradeExperienceActivity;
import atws.shared.app.CounterMgr;
import atws.shared.persistent.AppSettings;
import com.connection.connect.ConnectionType;
import contractdetails.ContractDetailsData;
import contractparams.ContractDetailsBuilder;
import control.AppContext;
import login.Credentials;

public class OrderStatusTest extends SessionTestBase {

    /**
     * Returns only once the session is logged in and has a current account, since the order
     * screens read both.
     */
    private void login() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The order id picks which of the server's orders is shown; every call names the same account.
     */
    private static Bundle order(long orderId) {
        Bundle args = new Bundle();
        args.putLong("atws.activity.orders.orderId", orderId);
        args.putString("atws.activity.account", "U1234567");
        return args;
    }

    @Test
    public void theScreenShowsTheOrdersStatusAndCountsTheSubmitWhenClosed() throws Exception {
        login();
        // Read before the screen opens, so the check at the end sees only the submit counted by
        // this screen.
        int submits = CounterMgr.count(CounterMgr.CounterType.ORDER_SUBMIT);
        ActivityController<ImpactPostTradeExperienceActivity> screen = Robolectric.buildActivity(ImpactPostTradeExperienceActivity.class,
                new Intent().putExtras(order(2))).setup();
        // turned, the screen still shows the order and closes with Done
        screen.recreate();
        View content = screen.get().findViewById(R.id.post_trade_status).getRootView();
        // The status fills in from the server, so it is awaited; order 2 comes back as a filled
        // sell.
        await(() -> "Sell 5 MSFT LMT 345.00: Filled".equals(text(content, R.id.post_trade_status)));
        assertEquals("Filled 5 at 345.00", text(content, R.id.post_trade_fill));

        content.findViewById(R.id.post_trade_done).performClick();
        assertTrue(screen.get().isFinishing());
        // The count is checked only after destroy, so it covers a submit counted at any point up
        // to the screen's close.
        screen.pause().stop().destroy();
        assertEquals(submits + 1, CounterMgr.count(CounterMgr.CounterType.ORDER_SUBMIT));
    }

    @Test
    public void secondFlavoursSubmittedOrderOpensThePostTradeScreen() throws Exception {
        // Switches to the second build flavour before login, in which a submitted order is
        // expected to lead to the post-trade screen.
        AppSettings.instance.setImpactBuildSimulation(true);
        login();
        ActivityController<OrderEditActivity> entry = Robolectric.buildActivity(OrderEditActivity.class, new Intent()
                .putExtra("atws.contractdetails.data", new ContractDetailsData(new ContractDetailsBuilder("265598")))
                .putExtra("atws.act.contractdetails.orderSide", 'B')).setup();
        OrderEditActivity activity = entry.get();
        // The spinner gets its adapter only once the order types load, so the fields are not
        // filled before then.
        await(() -> ((Spinner) activity.findViewById(R.id.order_type)).getAdapter() != null);
        ((EditText) activity.findViewById(R.id.order_quantity)).setText("10");
        ((EditText) activity.findViewById(R.id.order_price)).setText("200");
        activity.findViewById(R.id.order_preview).performClick();
        // Submit turns enabled only after the preview comes back.
        await(() -> activity.findViewById(R.id.order_submit).isEnabled());
        activity.findViewById(R.id.order_submit).performClick();
        // A one-slot array lets the lambda store the intent, since a lambda cannot assign a local
        // variable.
        Intent[] screen = new Intent[1];
        // Each pass takes the next recorded start, so starts of other screens are consumed and
        // skipped until the post-trade one appears.
        await(() -> (screen[0] = shadowOf(activity).getNextStartedActivity()) != null
                && ImpactPostTradeExperienceActivity.class.getName().equals(screen[0].getComponent().getClassName()));
        ActivityController<ImpactPostTradeExperienceActivity> postTrade = Robolectric.buildActivity(ImpactPostTradeExperienceActivity.class, screen[0]).setup();
        View content = postTrade.get().findViewById(R.id.post_trade_status).getRootView();
        // The fill price comes from the server's market, so only its form, digits with two
        // decimals, is checked.
        await(() -> text(content, R.id.post_trade_status).matches("Buy 10 AAPL LMT \\d+\\.\\d\\d: Filled"));
        content.findViewById(R.id.post_trade_done).performClick();
        assertTrue(postTrade.get().isFinishing());
        postTrade.pause().stop().destroy();
        activity.finish();
        entry.pause().stop().destroy();
    }

    @Test
    public void closingTheSheetCountsTheSubmitAndAFreeAccountIsAskedToCompleteItsApplication() throws Exception {
        login();
        // The sheet needs a host activity with a support fragment manager, which the contract
        // details screen supplies.
        ActivityController<ContractDetailsActivity2> host = Robolectric.buildActivity(ContractDetailsActivity2.class,
                new Intent().putExtra("atws.contractdetails.data", new ContractDetailsData(new ContractDetailsBuilder("265598")))).setup();
        // Read after the host is set up, so only the sheets below can change it.
        int submits = CounterMgr.count(CounterMgr.CounterType.ORDER_SUBMIT);
        OrderStatusBottomSheetDialogFragment sheet = OrderStatusBottomSheetDialogFragment.newInstance(order(1));
        sheet.show(host.get().getSupportFragmentManager());
        // Order 1 is still working, so the sheet shows it as submitted.
        await(() -> sheet.getView() != null && "Buy 10 AAPL LMT 165.00: Submitted".equals(text(sheet.getView(), R.id.post_trade_status)));
        sheet.getView().findViewById(R.id.post_trade_done).performClick();
        // Dismissal goes through the fragment manager, so the test waits for the tag to leave it
        // before reading the count.
        await(() -> host.get().getSupportFragmentManager().findFragmentByTag(OrderStatusBottomSheetDialogFragment.TAG) == null);
        assertEquals(submits + 1, CounterMgr.count(CounterMgr.CounterType.ORDER_SUBMIT));
        assertNull("a paid account has completed its application",
                host.get().getSupportFragmentManager().findFragmentByTag(ImpactCompleteApplicationBottomSheetDialog.TAG));

        // Marks the account free, the case in which closing the sheet asks for the rest of the
        // application.
        ActivityTracker.instance().setAccountType(new AccountType("free"));
        OrderStatusBottomSheetDialogFragment second = OrderStatusBottomSheetDialogFragment.newInstance(order(1));
        second.show(host.get().getSupportFragmentManager());
        await(() -> second.getView() != null);
        // Dismissing the sheet in code, not through Done, still counts a submit and opens the
        // application sheet.
        second.dismiss();
        await(() -> host.get().getSupportFragmentManager().findFragmentByTag(ImpactCompleteApplicationBottomSheetDialog.TAG) != null);
        assertNotNull(host.get().getSupportFragmentManager().findFragmentByTag(ImpactCompleteApplicationBottomSheetDialog.TAG));
        // Two sheets closed, two submits counted on top of the starting value.
        assertEquals(submits + 2, CounterMgr.count(CounterMgr.CounterType.ORDER_SUBMIT));
        host.pause().stop().destroy();
    }
}
