/*
 * Tests the exit strategy screen, which for a held position or a working order proposes a profit
 * taker and a stop loss equally far either side of a reference price; submitting places two sell
 * orders on the server, a limit and a stop. Moving the server's prices then shows a filled stop
 * cancelling the profit taker, and exits of a working order waiting for that order's fill. The
 * order entry of a working order opens the screen, and its exits then show as that order's child
 * orders. open builds the intent from a contract id, a side, an order id and the account, and
 * waits until the screen has its prices and can submit.
 */
package atws.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import app.lorrevik.LorreVikSubscription;
import atws.app.R;
import com.connection.connect.ConnectionType;
import contractdetails.ContractDetailsData;
import contractparams.ContractDetailsBuilder;
import control.AppContext;
import login.Credentials;

public class LorreVikTest extends SessionTestBase {
    /**
     * Set by open; closeScreen tears it down after the test.
     */
    private ActivityController<LorreVikActivity> m_screen;

    @After
    public void closeScreen() {
        // Skips a screen already destroyed, so destroy does not run on it twice.
        if (m_screen != null && !m_screen.get().isDestroyed()) {
            m_screen.pause().stop().destroy();
        }
    }

    /**
     * The exit strategy as contract details' position section opens it: the contract, the
     * position's side and account, and order id 0; or an order's id.
     */
    private void login() throws Exception {
        // Begins a login only when none is active; the wait below runs either way.
        if (!AppContext.instance().isLoggedIn()) {
            AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        }
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
    }

    private LorreVikActivity open(String conid, char side, long orderId) throws Exception {
        login();
        // Extras for the contract, the side, the order id (0 for a position) and the account.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LorreVikActivity.class)
                .putExtra("atws.contractdetails.data", new ContractDetailsData(new ContractDetailsBuilder(conid)))
                .putExtra("atws.act.contractdetails.orderSide", side)
                .putExtra("atws.activity.orders.orderId", orderId)
                .putExtra(LorreVikActivity.EXTRA_PORTFOLIO_KEY, "U1234567");
        return open(intent);
    }

    private LorreVikActivity open(Intent intent) throws Exception {
        m_screen = Robolectric.buildActivity(LorreVikActivity.class, intent).setup();
        LorreVikActivity activity = m_screen.get();
        // Ready once submit is enabled and the stop-loss price is filled in, meaning the prices
        // have arrived.
        await(() -> activity.findViewById(R.id.exit_strategy_submit).isEnabled() && !text(activity, R.id.exit_strategy_stop_loss_price).isEmpty());
        return activity;
    }

    private static String text(LorreVikActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The account's orders on the server; the tests expect newly placed ones at the end.
     */
    private List<Map<String, String>> orders() {
        return server.portfolios().orders("U1234567");
    }

    @Test
    public void exitsOfAPositionArePlacedAndTheResultCarriesBothPrices() throws Exception {
        LorreVikActivity activity = open("265598", 'B', 0);
        LorreVikSubscription subscription = activity.fragment().getSubscription();
        double price = server.portfolios().price("265598");
        double profitTaker = Double.parseDouble(text(activity, R.id.exit_strategy_profit_taker_price));
        double stopLoss = Double.parseDouble(text(activity, R.id.exit_strategy_stop_loss_price));
        // the long position's profit taker is above the price and its stop loss as far below it
        assertTrue(profitTaker > price && stopLoss < price);
        // Equal distances within 0.011, allowing for rounding to cents.
        assertEquals(profitTaker - price, price - stopLoss, 0.011);
        // The probability text arrives after the prices.
        await(() -> text(activity, R.id.exit_strategy_stop_loss_probability).endsWith("% probability"));
        assertNotNull(subscription.getProfitTaker().probability());

        // The count before submitting marks where the new orders start.
        int before = orders().size();
        activity.findViewById(R.id.exit_strategy_submit).performClick();
        await(activity::isFinishing);
        // The finished screen's result carries both prices as double extras.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(profitTaker, result.getDoubleExtra("atws.activity.exit.strategy.profit.taker.price", 0), 0.001);
        assertEquals(stopLoss, result.getDoubleExtra("atws.activity.exit.strategy.stop.loss.price", 0), 0.001);

        // two sells of the 100 held: a limit at the profit taker and a stop at the stop loss
        assertEquals(before + 2, orders().size());
        Map<String, String> limit = orders().get(before);
        Map<String, String> stop = orders().get(before + 1);
        assertEquals("S 100 Submitted", limit.get("SIDE") + " " + limit.get("QUANTITY") + " " + limit.get("STATUS"));
        assertEquals("S 100 Submitted", stop.get("SIDE") + " " + stop.get("QUANTITY") + " " + stop.get("STATUS"));

        // the price falls through the stop: the stop loss sells, and the profit taker goes with it
        server.portfolios().setPrice("265598", stopLoss * 0.98);
        // Applies the set price to the working orders.
        server.movePrices();
        // The stop is the second order placed, the profit taker the first.
        assertEquals("Filled", orders().get(before + 1).get("STATUS"));
        assertEquals("Cancelled", orders().get(before).get("STATUS"));
    }

    @Test
    public void exitsOfAWorkingOrderWaitForItsFill() throws Exception {
        // a working buy of 10 AAPL at 165, below the price: its exits are placed around 165
        login();
        // A placeOrder request for a limit buy of 10; the map keeps its entries in insertion
        // order.
        Map<String, String> buy = new java.util.LinkedHashMap<>();
        buy.put("type", "placeOrder");
        buy.put("account", "U1234567");
        buy.put("conid", "265598");
        buy.put("side", "B");
        buy.put("quantity", "10");
        buy.put("orderType", "LMT");
        buy.put("price", "165");
        String[] parentId = new String[1];
        // The response carries the new order's id; the one-element array lets the lambda store it.
        AppContext.instance().sendRequest(buy, response -> parentId[0] = response.data().get("ORDER_ID"));
        await(() -> parentId[0] != null);
        // The order with id N sits at index N - 1 of the order list: an answer of "3" gives index
        // 2, and open receives 3 as the order id.
        int parent = Integer.parseInt(parentId[0]) - 1;
        LorreVikActivity activity = open("265598", 'B', parent + 1);
        double profitTaker = Double.parseDouble(text(activity, R.id.exit_strategy_profit_taker_price));
        double stopLoss = Double.parseDouble(text(activity, R.id.exit_strategy_stop_loss_price));
        // The exits sit equally far from 165, the buy's limit, within cent rounding.
        assertEquals(profitTaker - 165, 165 - stopLoss, 0.011);
        assertTrue(stopLoss < 165 && profitTaker > 165);

        int before = orders().size();
        activity.findViewById(R.id.exit_strategy_submit).performClick();
        await(activity::isFinishing);
        assertEquals(before + 2, orders().size());
        // The first exit sells the 10 of the working buy.
        assertEquals("S 10", orders().get(before).get("SIDE") + " " + orders().get(before).get("QUANTITY"));

        // above the profit taker the parent buy does not fill, so neither does its exit
        server.portfolios().setPrice("265598", profitTaker * 1.02);
        server.movePrices();
        assertEquals("Submitted Submitted", orders().get(parent).get("STATUS") + " " + orders().get(before).get("STATUS"));

        // below the stop loss the buy fills, then its stop loss, and the profit taker goes
        server.portfolios().setPrice("265598", stopLoss * 0.98);
        server.movePrices();
        // The parent buy fills, its profit taker is cancelled and its stop fills.
        assertEquals("Filled Cancelled Filled", orders().get(parent).get("STATUS") + " " + orders().get(before).get("STATUS") + " " + orders().get(before + 1).get("STATUS"));
    }

    @Test
    public void theOrderEntryOfAWorkingOrderOpensItsExitStrategyWhoseExitsAttachToIt() throws Exception {
        // the file's working buy of 10 AAPL (order 1), as a tap on its row opens it
        login();
        // The contract id without an exchange and order id 1, as a tap on the order's row opens
        // the entry.
        ActivityController<OrderEditActivity> entry = Robolectric.buildActivity(OrderEditActivity.class, new Intent()
                .putExtra("atws.activity.conidExchange", "265598").putExtra("atws.activity.orders.orderId", 1L)).setup();
        View exit = entry.get().findViewById(R.id.order_exit_strategy);
        // The exit strategy button shows once the order has loaded.
        await(() -> exit.getVisibility() == View.VISIBLE);
        exit.performClick();
        Intent intent = shadowOf(entry.get()).getNextStartedActivity();
        assertEquals(1, intent.getLongExtra("atws.activity.orders.orderId", 0));
        // 'S' is the default, so reading 'B' shows the side extra was set.
        assertEquals('B', intent.getCharExtra("atws.act.contractdetails.orderSide", 'S'));
        // The entry is stopped while the exit screen is in front of it, as it would be beneath it.
        entry.pause().stop();
        LorreVikActivity activity = open(intent);
        activity.findViewById(R.id.exit_strategy_submit).performClick();
        await(activity::isFinishing);

        // back in the order entry, its exits show as its child orders: a limit and a stop selling its 10
        entry.start().resume();
        // Read after the entry is started and resumed again.
        LinearLayout children = entry.get().findViewById(R.id.order_child_orders);
        await(() -> children.getChildCount() == 2);
        assertTrue(((TextView) children.getChildAt(0)).getText().toString().startsWith("5 S 10 LMT "));
        assertTrue(((TextView) children.getChildAt(1)).getText().toString().startsWith("6 S 10 STP "));
        // The entry is not m_screen, so the test tears it down itself.
        entry.pause().stop().destroy();
    }
}
