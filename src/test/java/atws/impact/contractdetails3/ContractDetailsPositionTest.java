/*
 * Checks the position section of the details screen when it is opened from a portfolio position.
 * openPosition logs a user in and builds the details data from a Position that holds only a conid
 * and a symbol. It keeps the controller in m_screen for teardown. Helpers read P&L values, find
 * partition rows by title and buttons by label by walking the view tree, and pick bottom sheets
 * out of a fragment manager. The tests follow the values as the server moves prices, drive the
 * action buttons to their screens or sheets, check that a read-only session needs a full login
 * before trading, and check that expanded partition rows survive a recreate.
 */
package atws.impact.contractdetails3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.contractdetails.CloseSideBottomSheet;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.contractdetails2.PnLComputationBottomSheetFragment;
import atws.activity.login.LoginActivity;
import atws.activity.orders.LorreVikActivity;
import atws.activity.orders.OrderEditActivity;
import atws.activity.taxlots.TaxLotsActivity;
import atws.app.R;
import atws.shared.orders.swap.SwapBottomSheetDialogFragment;
import atws.shared.persistent.AppSettings;
import com.connection.connect.ConnectionType;
import contractdetails.ContractDetailsData;
import control.AppContext;
import login.Credentials;
import portfolio.Position;

public class ContractDetailsPositionTest extends SessionTestBase {
    private ActivityController<ContractDetailsActivity2> m_screen;

    @After
    public void closeScreen() {
        m_screen.pause().stop().destroy();
    }

    /**
     * Alice logs in and taps her position in the conid in the portfolio.
     */
    private ContractDetailsActivity2 openPosition(String conid, String symbol) throws Exception {
        return openPosition("alice", "alice123", conid, symbol);
    }

    /**
     * Waits for a current account before opening. The Position map carries only CONID and SYMBOL,
     * so the figures shown come from the server.
     */
    private ContractDetailsActivity2 openPosition(String user, String password, String conid, String symbol) throws Exception {
        AppClient.getInstance().beginLogin(new Credentials(user, password, null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        Position position = new Position(Map.of("CONID", conid, "SYMBOL", symbol));
        // The activity is built from the Position itself rather than from a conid string.
        m_screen = Robolectric.buildActivity(ContractDetailsActivity2.class, new Intent().putExtra("atws.contractdetails.data", new ContractDetailsData(position))).setup();
        return m_screen.get();
    }

    /**
     * Returns the pnl_value text of the row with that id inside cd_position, or null while no such
     * row exists, so awaits can poll before the row inflates.
     */
    private static String row(ContractDetailsActivity2 activity, int id) {
        View row = activity.findViewById(R.id.cd_position).findViewById(id);
        return row == null ? null : ((TextView) row.findViewById(R.id.pnl_value)).getText().toString();
    }

    /**
     * The partition rows' titles, top down, and their holders by title.
     */
    private static Map<String, View> partitions(View view, Map<String, View> found) {
        if (view.getId() == R.id.title) {
            found.put(((TextView) view).getText().toString(), (View) view.getParent().getParent());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            partitions(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Reads a value row inside a partition holder; unlike row(), it throws when the row is
     * missing.
     */
    private static String detail(View partition, int id) {
        return ((TextView) partition.findViewById(id).findViewById(R.id.pnl_value)).getText().toString();
    }

    /**
     * Two decimals under the US locale; for example, 18000.0 gives "18000.00", the form the screen
     * shows.
     */
    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Depth-first search for the first Button whose text equals the label, over attached views
     * only. It returns null when there is none, which awaits and assertNull rely on.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first fragment of the type in that manager, or null. Only the manager's own
     * fragments are searched, not their children.
     */
    private static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        return manager.getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    @Test
    public void positionRowsFollowThePrice() throws Exception {
        ContractDetailsActivity2 activity = openPosition("265598", "AAPL");
        // 100 AAPL bought at 150.00, prior close 170.00
        await(() -> "17000.00".equals(row(activity, R.id.mkt_value)));
        assertEquals("100", row(activity, R.id.pos_size));
        assertEquals("150.00", row(activity, R.id.avg_px));
        // This follows from the position figures: unrealized 100 × (170 − 150) = 2000.00, cost
        // basis 100 × 150 = 15000.00, and daily P&L is 0 at the prior close.
        assertEquals("2000.00", row(activity, R.id.unrl_pnl));
        assertEquals("0.00", row(activity, R.id.daily_pnl));
        assertEquals("15000.00", row(activity, R.id.cost_basis));
        assertEquals("the header hears of it", "Position 100", ((TextView) activity.findViewById(R.id.cd_header_position)).getText().toString());

        server.portfolios().setPrice("265598", 180.00);
        server.movePrices();
        // The price is read back from the server and the expected texts are built from it. At
        // 180.0 they are market value 18000.00, unrealized 100 × (180 − 150) = 3000.00 and daily
        // 100 × (180 − 170) = 1000.00.
        double price = server.portfolios().price("265598");
        await(() -> money(100 * price).equals(row(activity, R.id.mkt_value)));
        assertEquals(money(100 * (price - 150)), row(activity, R.id.unrl_pnl));
        assertEquals(money(100 * (price - 170)), row(activity, R.id.daily_pnl));
    }

    @Test
    public void actionsOpenTheirScreens() throws Exception {
        // 40 MSFT bought at 310.00, with a put on MSFT that the combo 700002 closes
        ContractDetailsActivity2 activity = openPosition("272093", "MSFT");
        View section = activity.findViewById(R.id.cd_position);
        // Waits for both buttons, since the actions appear only after the position loads.
        await(() -> button(section, "Close side") != null && button(section, "Tax lots") != null);

        // a long position closes by selling it all
        button(section, "Close position").performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderEditActivity.class.getName(), order.getComponent().getClassName());
        // The defaults are the opposite side and 0, so a missing extra fails; the size 40.0 is the
        // whole position.
        assertEquals('S', order.getCharExtra("atws.act.contractdetails.orderSide", 'B'));
        assertEquals(40.0, order.getDoubleExtra("atws.act.contractdetails.orderSize", 0), 0);

        // the puts' side closes through its combo
        button(section, "Close side").performClick();
        // The Close side sheet sits in the child manager of the position section, found by id
        // cd_position under the first top-level fragment.
        Fragment positionSection = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.cd_position);
        await(() -> shown(positionSection.getChildFragmentManager(), CloseSideBottomSheet.class) != null);
        CloseSideBottomSheet sheet = shown(positionSection.getChildFragmentManager(), CloseSideBottomSheet.class);
        sheet.getDialog().findViewById(R.id.close_side_puts).performClick();
        Intent combo = shadowOf(activity).getNextStartedActivity();
        // Choosing the puts opens the details of combo 700002@SMART with the close-side flag set.
        assertEquals("700002@SMART", ((ContractDetailsData) combo.getSerializableExtra("atws.contractdetails.data")).conid());
        assertTrue(combo.getBooleanExtra("atws.act.contractdetails.orderCloseSide", false));
        // its order entry proposes the side's size, the 1 put held, and the server sells it through the combo
        ActivityController<OrderEditActivity> entry = Robolectric.buildActivity(OrderEditActivity.class, combo).setup();
        TextView quantity = entry.get().findViewById(R.id.order_quantity);
        await(() -> "1".contentEquals(quantity.getText()));
        entry.get().findViewById(R.id.order_preview).performClick();
        await(() -> entry.get().findViewById(R.id.order_submit).isEnabled());
        entry.get().findViewById(R.id.order_submit).performClick();
        // closed before the server's answer comes, the entry lets the answer go
        entry.pause().stop().destroy();
        await(() -> server.portfolios().options("U1234567") == 1);

        // the exit strategy protects the long position
        button(section, "Exit strategy").performClick();
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(LorreVikActivity.class.getName(), exit.getComponent().getClassName());
        // The side extra defaults to 'S', so a missing extra fails.
        assertEquals('B', exit.getCharExtra("atws.act.contractdetails.orderSide", 'S'));

        button(section, "Tax lots").performClick();
        assertEquals(TaxLotsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the last button shows once the row scrolls to it
        androidx.recyclerview.widget.RecyclerView buttons = section.findViewById(R.id.button_holder);
        // The buttons sit in a RecyclerView; scrolling to its last adapter item binds the Exchange
        // button so the search can find it.
        buttons.scrollToPosition(buttons.getAdapter().getItemCount() - 1);
        await(() -> button(section, "Exchange") != null);
        button(section, "Exchange").performClick();
        // The swap sheet is in the first top-level fragment's child manager, unlike the Close side
        // sheet. It is dismissed before the next tap.
        await(() -> shown(activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager(), SwapBottomSheetDialogFragment.class) != null);
        shown(activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager(), SwapBottomSheetDialogFragment.class).dismiss();

        // the average price's computation: the cost basis over the size
        section.findViewById(R.id.avg_px).performClick();
        // This sheet is in the activity's own manager. Its text splits cost basis by size:
        // 12400.00 / 40 = 310.00.
        await(() -> shown(activity.getSupportFragmentManager(), PnLComputationBottomSheetFragment.class) != null);
        DialogFragment computation = shown(activity.getSupportFragmentManager(), PnLComputationBottomSheetFragment.class);
        assertEquals("12400.00 / 40 = 310.00", ((TextView) computation.getDialog().findViewById(R.id.pnl_computation_text)).getText().toString());
        computation.dismiss();

        assertNull("a stock neither rolls nor exercises", button(section, "Roll"));
    }

    @Test
    public void readOnlySessionTradesOnlyAfterTheFullLogin() throws Exception {
        // Read-only login is enabled for this user name before login, so the session starts
        // read-only, as the next assertion checks.
        AppSettings.instance.setEnableReadOnlyLogin(true);
        AppSettings.instance.setReadOnlyUsername("alice");
        ContractDetailsActivity2 activity = openPosition("272093", "MSFT");
        assertTrue(AppClient.getInstance().isReadOnly());
        View section = activity.findViewById(R.id.cd_position);
        // Waits for both the section's button and the screen's buy button before tapping.
        await(() -> button(section, "Close position") != null && activity.findViewById(R.id.btn_buy) != null);

        // closing, the exit strategy and buying ask for the full login first
        button(section, "Close position").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        button(section, "Exit strategy").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_buy).performClick();
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), prompt.getComponent().getClassName());

        // after it the buy goes on
        LoginActivity upgrade = Robolectric.buildActivity(LoginActivity.class, prompt).setup().get();
        ((EditText) upgrade.findViewById(R.id.login_password)).setText("alice123");
        upgrade.findViewById(R.id.login_button).performClick();
        await(upgrade::isFinishing);
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderEditActivity.class.getName(), order.getComponent().getClassName());
        assertEquals('B', order.getCharExtra("atws.act.contractdetails.orderSide", 'S'));
    }

    @Test
    public void partitionRowsExpandAndClose() throws Exception {
        // Frank's 100 AAPL: 60 at 140.00 and 30 at 160.00 in his partitions .1 and .2, 10 in .3, which he hides
        ContractDetailsActivity2 activity = openPosition("frank", "frank123", "265598", "AAPL");
        // Only two partition rows show, because the hidden third has none. After the await, the
        // tree is walked again to get the current holders.
        await(() -> partitions(activity.findViewById(R.id.cd_position), new java.util.LinkedHashMap<>()).size() == 2);
        Map<String, View> rows = partitions(activity.findViewById(R.id.cd_position), new java.util.LinkedHashMap<>());
        assertEquals(java.util.List.of("U8642086.1", "U8642086.2"), new java.util.ArrayList<>(rows.keySet()));
        ViewGroup container = activity.findViewById(R.id.position_container);
        // The container holds the header plus one row per partition: 1 + 2 = 3 children.
        assertEquals("the header, a row a partition", 3, container.getChildCount());
        assertEquals("Position & P&L", ((TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("60", ((TextView) rows.get("U8642086.1").findViewById(R.id.position)).getText().toString());
        assertEquals(View.GONE, rows.get("U8642086.1").findViewById(R.id.expansion_container).getVisibility());

        // A click on the holder expands the row. Its figures follow from 60 at 140.00: cost basis
        // 60 × 140 = 8400.00, and unrealized 1800.00 matches a price of 170.00.
        rows.get("U8642086.1").performClick();
        assertEquals(View.VISIBLE, rows.get("U8642086.1").findViewById(R.id.expansion_container).getVisibility());
        assertEquals("140.00", detail(rows.get("U8642086.1"), R.id.avg_px));
        assertEquals("1800.00", detail(rows.get("U8642086.1"), R.id.unrl_pnl));
        assertEquals("8400.00", detail(rows.get("U8642086.1"), R.id.cost_basis));

        // a rebuilt screen keeps the row open
        m_screen.recreate();
        ContractDetailsActivity2 rebuilt = m_screen.get();
        await(() -> partitions(rebuilt.findViewById(R.id.cd_position), new java.util.LinkedHashMap<>()).size() == 2);
        View partition = partitions(rebuilt.findViewById(R.id.cd_position), new java.util.LinkedHashMap<>()).get("U8642086.1");
        assertEquals(View.VISIBLE, partition.findViewById(R.id.expansion_container).getVisibility());
        assertEquals(View.GONE, partitions(rebuilt.findViewById(R.id.cd_position), new java.util.LinkedHashMap<>()).get("U8642086.2")
                .findViewById(R.id.expansion_container).getVisibility());

        // the partition's slice closes by selling its 60
        await(() -> button(partition, "Close position") != null);
        // The button inside the partition sells only that partition's 60, not the whole 100.
        button(partition, "Close position").performClick();
        Intent order = shadowOf(rebuilt).getNextStartedActivity();
        assertEquals(OrderEditActivity.class.getName(), order.getComponent().getClassName());
        assertEquals('S', order.getCharExtra("atws.act.contractdetails.orderSide", 'B'));
        assertEquals(60.0, order.getDoubleExtra("atws.act.contractdetails.orderSize", 0), 0);
    }
}
