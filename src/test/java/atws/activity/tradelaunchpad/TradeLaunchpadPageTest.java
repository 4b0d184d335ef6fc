/*
 * Runs the trade launchpad inside RootContainerActivity under Robolectric after a live login, with
 * the page chosen by the "atws.root.fragment" extra. One test checks that a tablet in portrait
 * gets a grid for the recent items before any measuring. The other waits for the most active
 * instruments and the daily P&L to arrive, then clicks toolbox tools and checks the toast or the
 * started intent each one produces. The helpers read rows and tools from the laid-out views, so
 * each check sees only what is attached on screen.
 */
package atws.activity.tradelaunchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.activity.orders.OrderEditActivity;
import atws.activity.orders.OrderEditFragment;
import atws.activity.selectcontract.ContractSearchTest;
import atws.app.R;
import com.connection.connect.ConnectionType;
import config.UiConfig;
import control.AppContext;
import login.Credentials;

public class TradeLaunchpadPageTest extends SessionTestBase {

    /**
     * The shown instruments, each as "symbol price".
     */
    private static List<String> instruments(RecyclerView list) {
        // getChildCount counts only attached item views, not the adapter's items, so a list that
        // is not laid out yet gives an empty result.
        List<String> instruments = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // A row with symbol TSLA and price 245.10 gives "TSLA 245.10"; the single space is
            // what the later regex and split depend on.
            instruments.add(((TextView) item.findViewById(R.id.symbol)).getText() + " " + ((TextView) item.findViewById(R.id.price)).getText());
        }
        return instruments;
    }

    /**
     * Finds a toolbox tile by comparing its R.id.text label with the string resource, so callers
     * go by the shown title and not by the tile's position. Tiles without that text view are
     * passed over. TaxOptimizerWebAppTest uses it as well.
     */
    public static View tool(ViewGroup toolbox, int titleId) {
        for (int i = 0; i < toolbox.getChildCount(); i++) {
            TextView text = toolbox.getChildAt(i).findViewById(R.id.text);
            if (text != null && text.getText().toString().equals(toolbox.getContext().getString(titleId))) {
                return toolbox.getChildAt(i);
            }
        }
        // A missing tool fails the test with its title instead of a null pointer at the click.
        throw new AssertionError("no tool " + toolbox.getContext().getString(titleId));
    }

    // a tablet in portrait, not measured yet at its first resume: the recent items still go into a grid
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp-port")
    public void tabletInPortraitShowsTheRecentItemsInAGrid() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        UiConfig.initialize(); // as the app's start does
        // The finally block resets the qualifiers to a phone width and rebuilds UiConfig, so a
        // failed assertion still leaves no tablet configuration behind for the tests that follow.
        try {
            Intent intent = new Intent().putExtra("atws.root.fragment", TwsTradeLaunchpadFragment.class);
            ActivityController<RootContainerActivity> activity = Robolectric.buildActivity(RootContainerActivity.class, intent).setup();
            assertTrue(((RecyclerView) activity.get().findViewById(R.id.recents_list)).getLayoutManager() instanceof GridLayoutManager);
            activity.pause().stop().destroy();
        } finally {
            RuntimeEnvironment.setQualifiers("sw360dp");
            UiConfig.initialize();
        }
    }

    // a phone in landscape: the recent row has room for five items
    @Test
    @Config(qualifiers = "w1000dp-h560dp")
    public void pageShowsMostActiveInstrumentsDailyPnlAndOpensTools() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        Intent intent = new Intent().putExtra("atws.root.fragment", TwsTradeLaunchpadFragment.class);
        RootContainerActivity activity = Robolectric.buildActivity(RootContainerActivity.class, intent).setup().get();

        // the server's most active instruments, the five most traded, with their prices
        RecyclerView list = activity.findViewById(R.id.recents_list);
        // Waits until five rows are attached and every price has the form digits, point, two
        // digits; rows whose price is not yet in that form don't satisfy the wait.
        await(() -> instruments(list).size() == 5 && instruments(list).stream().allMatch(i -> i.matches("\\S+ \\d+\\.\\d\\d")));
        // Order matters: the symbols are compared in the order the list shows them.
        assertEquals("[TSLA, SPY, AAPL, AMZN, NVDA]", instruments(list).stream().map(i -> i.split(" ")[0]).toList().toString());
        assertEquals("Most active", ((TextView) activity.findViewById(R.id.recent_label)).getText().toString());

        // the account's daily P&L from the portfolio totals
        TextView dailyPnl = activity.findViewById(R.id.daily_pnl);
        // The optional minus sign lets a loss pass as well as a gain.
        await(() -> dailyPnl.getText().toString().matches("-?\\d+\\.\\d\\d"));
        assertTrue(((TextView) activity.findViewById(R.id.daily_pnl_perc)).getText().toString().endsWith("%"));

        // a tool without a screen says so; a tool with a page opens it
        ViewGroup toolbox = activity.findViewById(R.id.toolbox_grid_layout);
        tool(toolbox, R.string.TRADING_ASSISTANT).performClick();
        assertEquals("Trading assistant is not available.", ShadowToast.getTextOfLatestToast());
        tool(toolbox, R.string.CRYPTO_PLUS).performClick();
        // The crypto tool leaves the app, so the next started activity is an ACTION_VIEW intent
        // rather than an app screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // Buy takes the contract that the search picks to the order entry
        tool(toolbox, R.string.BUY).performClick();
        // pick completes the contract search that Buy started, choosing AAPL; the activity it
        // returns started the order entry, and that intent is read here.
        Intent order = shadowOf(ContractSearchTest.pick(shadowOf(activity).getNextStartedActivity(), "AAPL")).getNextStartedActivity();
        assertEquals(OrderEditActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("265598@SMART", order.getStringExtra(OrderEditFragment.EXTRA_CONIDEX));
        // The ' ' default makes a missing side extra fail the comparison instead of throwing.
        assertEquals('B', order.getCharExtra(OrderEditFragment.EXTRA_SIDE, ' '));
    }
}
