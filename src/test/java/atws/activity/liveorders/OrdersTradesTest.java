/*
 * Opens the orders and trades screen through the "tds" mobile tool for a logged-in account. The
 * test places orders through AppContext and checks the list in order. It starts on the trades page
 * with one fill, then switches to the orders page with the newest orders first and the order type
 * shown on each row. It then checks which rows open the order entry, and that placing another
 * order leaves the earlier rows' times unchanged. rows reads the laid-out children, and row binds
 * any adapter position to a new holder.
 */
package atws.activity.liveorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.login.LoginActivity;
import atws.activity.orders.OrderEditActivity;
import atws.app.R;
import atws.shared.orderstrades.OrdersTradesPageType;
import atws.shared.util.MobileTool;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

public class OrdersTradesTest extends SessionTestBase {

    /**
     * Reads only the children laid out on screen, joining each row's symbol and filled-at-price
     * text with a space.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text_symbol)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.text_filled_last_price)).getText());
        }
        return rows;
    }

    @Test
    public void tradesToolOpensTheTradesPageAndTheCounterSwitchesToTheOrders() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The tool returns null here and starts the screen from the login activity; its intent is
        // then used to build OrdersTradesActivity.
        assertNull(MobileTool.getMobileToolByToolId("tds").open(login, Uri.parse("tws://tds"), new MobileTool.ToolContext() {
            @Override
            public List<String> getDisplayRules() {
                return Collections.emptyList();
            }

            @Override
            public String getTitle() {
                return "tds";
            }
        }));
        Intent intent = shadowOf(login).getNextStartedActivity();
        OrdersTradesActivity screen = Robolectric.buildActivity(OrdersTradesActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.orders_list);
        // The trades page starts with the server's single MSFT fill.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("[MSFT Filled 5/5 at 345.00]", rows(list).toString());

        // a market buy and a stop sell: the orders page, newest first, tells each one's type
        place("MKT", "B", null);
        place("STP", "S", "100");
        screen.processTradeLaunchpadClick(OrdersTradesPageType.ORDERS);
        // Six rows after placing two orders: the two new ones first, newest at the top, and the
        // server's orders below, the last being a limit order.
        await(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(OrdersTradesPageType.ORDERS, screen.fragment().page());
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals("the tab follows the counter", OrdersTradesPageType.ORDERS, tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());
        assertEquals("STP DAY", text(list, 0, R.id.text_add_info));
        assertEquals("MKT DAY", text(list, 1, R.id.text_add_info));
        assertEquals("the file's orders are limit orders", "LMT DAY", text(list, 5, R.id.text_add_info));

        // a tap on the working stop opens it in the order entry; the filled buy opens nothing
        row(list, 0).performClick();
        Intent order = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderEditActivity.class.getName(), order.getComponent().getClassName());
        // The stop order opens with order id 6 and its conid as the exchange extra; the filled
        // market buy at row 1 starts nothing.
        assertEquals(6, order.getLongExtra("atws.activity.orders.orderId", 0));
        assertEquals("265598", order.getStringExtra("atws.activity.conidExchange"));
        row(list, 1).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // a new order leaves the others' times as they were
        String stopTime = text(list, 0, R.id.text_time);
        place("MKT", "S", null);
        // Switching to trades and back reloads the orders page, so the new sell is at the top and
        // the stop moves to row 1 with the time it had before.
        screen.processTradeLaunchpadClick(OrdersTradesPageType.TRADES);
        screen.processTradeLaunchpadClick(OrdersTradesPageType.ORDERS);
        await(() -> list.getAdapter().getItemCount() == 7);
        assertEquals(stopTime, text(list, 1, R.id.text_time));
    }

    @SuppressWarnings("unchecked")
    private static android.view.View row(RecyclerView list, int row) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(row));
        adapter.bindViewHolder(holder, row);
        return holder.itemView;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    private void place(String type, String side, String price) throws Exception {
        // Copied into a HashMap because Map.of gives an immutable map and the price is added only
        // when one is given, as for the stop order.
        Map<String, String> order = new HashMap<>(Map.of("type", "placeOrder", "account", "U1234567", "conid", "265598", "side", side,
                "quantity", "1", "orderType", type));
        if (price != null) {
            order.put("price", price);
        }
        // The one-element array lets the response lambda set a flag; the await then blocks until
        // the server has answered.
        boolean[] placed = new boolean[1];
        AppContext.instance().sendRequest(order, response -> placed[0] = true);
        await(() -> placed[0]);
    }
}
