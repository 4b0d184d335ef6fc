/*
 * Checks the counter strip on the trade launchpad. After login it waits for the server's four
 * counts, then taps items, follows the OrdersTradesActivity intent each tap starts, builds that
 * screen and checks which page it opens. The recurring item's page is checked for its two orders.
 * The ITM options item is tapped under two portfolio page orders kept in UserPersistentStorage:
 * the first gives a toast, and the second puts the portfolio container in place of the trade page
 * on its Options tab.
 */
package atws.activity.tradelaunchpad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.liveorders.OrdersTradesActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.portfolio.PortfolioContainerFragment;
import atws.activity.portfolio.PortfolioPages;
import atws.app.R;
import atws.shared.orderstrades.OrdersTradesPageType;
import atws.shared.persistent.UserPersistentStorage;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

public class TradePageCounterTest extends SessionTestBase {

    /**
     * Collects "count label" for each attached child that has a counter view, for example "2
     * Orders"; children without one are left out.
     */
    private static List<String> counters(RecyclerView strip) {
        List<String> counters = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView counter = strip.getChildAt(i).findViewById(R.id.counter);
            if (counter != null) {
                counters.add(counter.getText() + " " + ((TextView) strip.getChildAt(i).findViewById(R.id.label)).getText());
            }
        }
        return counters;
    }

    /**
     * The index points into the strip's children directly, including those that counters() skips;
     * here 0, 2, 4 and 6 reach the four counted items. The click must start an activity, otherwise
     * the intent is null and building the screen fails.
     */
    private OrdersTradesActivity tap(FragmentActivity host, RecyclerView strip, int index) {
        strip.getChildAt(index).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(OrdersTradesActivity.class, intent).setup().get();
    }

    @Test
    public void stripShowsTheServersCountsAndOpensTheirPages() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        // the strip of the main screen's trade page
        RootContainerActivity host = Robolectric.buildActivity(RootContainerActivity.class,
                new Intent().putExtra("atws.root.fragment", TwsTradeLaunchpadFragment.class)).setup().get();
        RecyclerView strip = host.findViewById(R.id.rvTradePageCounter);
        // The whole list is compared as text, so every count, label and their order must match.
        await(() -> counters(strip).toString().equals("[2 Orders, 1 Trades, 1 ITM options, 2 Recurring]"));

        assertEquals(OrdersTradesPageType.ORDERS, tap(host, strip, 0).fragment().page());
        assertEquals(OrdersTradesPageType.TRADES, tap(host, strip, 2).fragment().page());

        // the recurring investments' page lists their orders
        RecyclerView recurring = tap(host, strip, 6).findViewById(R.id.orders_list);
        await(() -> recurring.getChildCount() == 2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            rows.add(((TextView) recurring.getChildAt(i).findViewById(R.id.text_symbol)).getText() + " "
                    + ((TextView) recurring.getChildAt(i).findViewById(R.id.text_description)).getText());
        }
        // Each row is the symbol followed by the description, in the list's order.
        assertEquals("[MSFT Buy 2, AAPL Buy 5]", rows.toString());

        // the options in the money: without the portfolio's Options page the tap says it has none
        UserPersistentStorage.getInstance().setPortfolioPagesOrder(List.of(new Pair<>(PortfolioPages.OPTIONS.symbol(), false)));
        strip.getChildAt(4).performClick();
        assertEquals("ITM options is not available.", ShadowToast.getTextOfLatestToast());
        // with it the portfolio takes the trade page's place on its Options page, which lists them
        UserPersistentStorage.getInstance().setPortfolioPagesOrder(List.of(new Pair<>(PortfolioPages.OPTIONS.symbol(), true)));
        strip.getChildAt(4).performClick();
        // The tap swapped the host's root fragment, so host.fragment() now returns the portfolio
        // container.
        PortfolioContainerFragment portfolio = (PortfolioContainerFragment) host.fragment();
        ViewPager2 pager = portfolio.requireView().findViewById(R.id.pager);
        assertEquals(PortfolioPages.OPTIONS, portfolio.pageForPosition(pager.getCurrentItem()));
        await(() -> portfolio.fragmentForPosition(pager.getCurrentItem()) != null
                && ((ViewGroup) portfolio.fragmentForPosition(pager.getCurrentItem()).requireView()).getChildCount() == 2);
    }
}
