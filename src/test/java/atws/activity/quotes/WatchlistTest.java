/*
 * Checks the watchlist screen against the test server: the default page made on first start,
 * adding a named list through the watchlist tool, and opening contract details from a row. rows
 * and texts turn the shown children of a RecyclerView into strings, and QuotePagesTest reuses
 * rows. Each test logs in, then opens RootContainerActivity with QuotesFragment as its root
 * fragment and keeps its controller. closeScreens destroys those controllers after the test.
 */
package atws.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.app.R;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.util.MobileTool;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

public class WatchlistTest extends SessionTestBase {
    /**
     * Screens opened in a test, destroyed by closeScreens after it.
     */
    private final List<ActivityController<?>> m_screens = new ArrayList<>();

    /**
     * The screens close, so the next test's main screen makes its pages' subscription anew.
     */
    @After
    public void closeScreens() {
        m_screens.forEach(screen -> screen.pause().stop().destroy());
    }

    private RootContainerActivity openWatchlist() {
        ActivityController<RootContainerActivity> screen = Robolectric.buildActivity(RootContainerActivity.class, new Intent().putExtra("atws.root.fragment", QuotesFragment.class)).setup();
        m_screens.add(screen);
        return screen.get();
    }

    /**
     * The shown rows, each as its cells' texts joined by spaces.
     */
    static List<String> rows(RecyclerView list) {
        // Only children laid out on screen are read, so a short screen can show fewer rows than
        // the page holds; the tall configuration is used where all rows must appear.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)).trim());
        }
        return rows;
    }

    /**
     * Walks the view tree depth first: a TextView gives its text and a trailing space, a ViewGroup
     * joins its children's results, and any other view gives an empty string. For example, a row
     * with cells TSLA and 250.10 gives "TSLA 250.10 ", which rows then trims.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    // a tall screen: the page shows all its rows
    @Test
    @Config(qualifiers = "h1200dp")
    public void firstStartKeepsADefaultPageWhoseRowsAndSummaryFollowThePrices() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("bob", "bob123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        RootContainerActivity main = openWatchlist();
        RecyclerView list = main.findViewById(R.id.quotes_list);

        // the default page: the server's instruments, most traded first, kept as the user's page
        await(() -> rows(list).size() == 8 && rows(list).stream().allMatch(r -> r.matches("\\S+ \\d+\\.\\d\\d -?\\d+\\.\\d\\d")));
        assertEquals("TSLA", rows(list).get(0).split(" ")[0]);
        // The default page is stored as the user's only page.
        assertEquals(1, UserPersistentStorage.getInstance().getQuotePages().size());
        assertEquals("Watchlist", ((TextView) ((ViewGroup) main.findViewById(R.id.quotes_pages)).getChildAt(0)).getText().toString());

        // the rows follow the server's prices; the summary names the contract updated last
        String before = rows(list).toString();
        server.movePrices();
        await(() -> !rows(list).toString().equals(before));
        TextView summary = main.findViewById(R.id.quotes_summary);
        // The summary names the contract updated last by its upper-case symbol.
        assertTrue(summary.getText().toString().matches("Last update: [A-Z]+"));
    }

    @Test
    public void theWatchlistToolAddsItsNamedListOnceAndOpensIt() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("bob", "bob123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        RootContainerActivity main = openWatchlist();
        // The default page must exist first, so the tool's new list becomes the second page.
        await(() -> UserPersistentStorage.getInstance().getQuotePages().size() == 1);
        MobileTool.ToolContext context = new MobileTool.ToolContext() {
            @Override
            public List<String> getDisplayRules() {
                return List.of();
            }

            @Override
            public String getTitle() {
                return "wls";
            }
        };
        // a new list of its own; the second link opens the same
        Intent[] tool = new Intent[1];
        // The same link is opened twice; both times must start the same page and add no second
        // Tech page, as the page list after the loop shows.
        for (int open = 0; open < 2; open++) {
            MobileTool.WATCHLIST.open(main, Uri.parse("tws://wls/Tech"), context);
            // (the notification permission's prompt aside)
            await(() -> (tool[0] = shadowOf(main).getNextStartedActivity()) != null && tool[0].getComponent() != null);
            assertEquals(QuotesActivity.class.getName(), tool[0].getComponent().getClassName());
            // The extra carries 2 for the new list, the second page after the default Watchlist.
            assertEquals(2, tool[0].getIntExtra("atws.form.quotes.id_or_name", -1));
        }
        assertEquals("[Watchlist, Tech]", UserPersistentStorage.getInstance().getQuotePages().stream().map(quotedata.QuotePage::name).toList().toString());
        ActivityController<QuotesActivity> quotes = Robolectric.buildActivity(QuotesActivity.class, tool[0]).setup();
        m_screens.add(quotes);
        // The screen selects its page asynchronously, so the test waits until the current page is
        // Tech.
        await(() -> "Tech".equals(quotes.get().fragment().pageTracker().currentPage().name()));
        assertEquals(2, ((ViewGroup) quotes.get().findViewById(R.id.quotes_pages)).getChildCount());
    }

    @Test
    public void tapOnARowOpensItsContractDetails() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("bob", "bob123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        RootContainerActivity main = openWatchlist();
        RecyclerView list = main.findViewById(R.id.quotes_list);
        await(() -> !rows(list).isEmpty() && rows(list).get(0).startsWith("TSLA "));

        list.getChildAt(0).performClick();
        Intent details = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(atws.activity.contractdetails2.ContractDetailsActivity2.class.getName(), details.getComponent().getClassName());
        // The conid is turned into a Conid and only the part of its conidEx before @ is compared,
        // so any exchange suffix is ignored.
        assertEquals("300101", new contract.Conid(((contractdetails.ContractDetailsData) details.getSerializableExtra("atws.contractdetails.data")).conid()).conidEx().split("@")[0]);
    }
}
