/*
 * Checks the working orders list on the details screen. ordersOf logs in, opens the screen for a
 * conid, and waits until the first row of orders_rows shows the expected text. One test then taps
 * a working order and checks the intent sent to OrderEditActivity. Another checks that a contract
 * with no working orders shows a single "No orders" row.
 */
package atws.impact.contractdetails3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.orders.OrderEditActivity;
import atws.app.R;
import com.connection.connect.ConnectionType;
import contractdetails.ContractDetailsData;
import contractparams.ContractDetailsBuilder;
import control.AppContext;
import login.Credentials;

public class ContractDetailsOrdersTest extends SessionTestBase {
    private ActivityController<ContractDetailsActivity2> m_screen;

    @After
    public void closeScreen() {
        m_screen.pause().stop().destroy();
    }

    private ViewGroup ordersOf(String conid, String firstRow) throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        Intent intent = new Intent().putExtra("atws.contractdetails.data", new ContractDetailsData(new ContractDetailsBuilder(conid)));
        m_screen = Robolectric.buildActivity(ContractDetailsActivity2.class, intent).setup();
        ViewGroup rows = m_screen.get().findViewById(R.id.orders_rows);
        await(() -> rows.getChildCount() > 0 && firstRow.equals(text(rows, 0)));
        return rows;
    }

    private static String text(ViewGroup rows, int i) {
        return ((TextView) rows.getChildAt(i)).getText().toString();
    }

    @Test
    public void contractShowsItsWorkingOrders() throws Exception {
        ViewGroup rows = ordersOf("265598", "Buy 10 @ 165.00  Submitted");
        assertEquals(1, rows.getChildCount());
        assertEquals("Buy 10 @ 165.00  Submitted", text(rows, 0));

        // a tap on the working order opens it in the order entry
        rows.getChildAt(0).performClick();
        // The tap is recorded as the next started intent. Its orderId extra must be 1, and the
        // default of 0 makes a missing extra fail.
        Intent order = shadowOf(m_screen.get()).getNextStartedActivity();
        assertEquals(OrderEditActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getLongExtra("atws.activity.orders.orderId", 0));
    }

    @Test
    public void contractWhoseOrdersAreDoneShowsNone() throws Exception {
        // MSFT's orders were filled and cancelled.
        ViewGroup rows = ordersOf("272093", "No orders");
        // The empty case still has one row, the placeholder, rather than an empty list.
        assertEquals(1, rows.getChildCount());
        assertEquals("No orders", text(rows, 0));
    }
}
