/*
 * Checks the scanner screens against the test server: the list of server and cloud scanners, a
 * scanner's ranked results with search highlight and row expansion, and the stock scanner's
 * filters leading to matching instruments. openTool logs in, opens the trade launchpad, taps the
 * tool whose title matches and returns the intent it started. start checks that intent's target,
 * builds the screen and keeps its controller for closeScreens to destroy. texts and items flatten
 * views and adapters into strings for comparison.
 */
package atws.activity.scanners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.activity.tradelaunchpad.TwsTradeLaunchpadFragment;
import atws.app.R;
import atws.shared.persistent.UserPersistentStorage;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

public class ScannersTest extends SessionTestBase {

    /**
     * Logs in and taps the trade launchpad's tool of the title; the screen it starts.
     */
    private Intent openTool(String user, int titleId) throws Exception {
        // The password is the user name followed by 123.
        AppClient.getInstance().beginLogin(new Credentials(user, user + "123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        Intent intent = new Intent().putExtra("atws.root.fragment", TwsTradeLaunchpadFragment.class);
        ActivityController<RootContainerActivity> controller = Robolectric.buildActivity(RootContainerActivity.class, intent).setup();
        m_screens.add(controller);
        RootContainerActivity root = controller.get();
        ViewGroup toolbox = root.findViewById(R.id.toolbox_grid_layout);
        // Every toolbox child whose text label equals the title is clicked, and children without a
        // text view are skipped; if none matches, nothing starts and the returned intent is null.
        for (int i = 0; i < toolbox.getChildCount(); i++) {
            TextView text = toolbox.getChildAt(i).findViewById(R.id.text);
            if (text != null && text.getText().toString().equals(root.getString(titleId))) {
                toolbox.getChildAt(i).performClick();
            }
        }
        return shadowOf(root).getNextStartedActivity();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                // A checked check box gets an "[x] " prefix, e.g. a checked NASDAQ box gives "[x]
                // NASDAQ"; children that are not TextViews are left out.
                texts.add((child instanceof CheckBox && ((CheckBox) child).isChecked() ? "[x] " : "") + ((TextView) child).getText());
            }
        }
        return texts;
    }

    private final List<ActivityController<?>> m_screens = new ArrayList<>();

    private <A extends Activity> A start(Class<A> screen, Intent intent) {
        // The test fails at once if the intent targets another screen, before that screen is
        // built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        m_screens.add(controller);
        return controller.get();
    }

    /**
     * The screens close, so the next test's screens make their subscriptions anew.
     */
    @After
    public void closeScreens() {
        m_screens.forEach(screen -> screen.pause().stop().destroy());
    }

    private ScannersListActivity openScannersList(String user) throws Exception {
        ScannersListActivity scanners = start(ScannersListActivity.class, openTool(user, R.string.ADVANCED_SCANNER));
        // Loaded means at least one entry and the loading indicator gone; cloud scanners can come
        // later, so tests that need them wait for the full count.
        await(() -> ((ListView) scanners.findViewById(R.id.scanners_list)).getCount() > 0
                && scanners.findViewById(R.id.scanners_loading).getVisibility() == View.GONE);
        return scanners;
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    @Test
    public void scannerListShowsTheServersAndTheUsersCloudScanners() throws Exception {
        ScannersListActivity scanners = openScannersList("alice");
        // The server's five scanners come first, then the user's cloud scanners.
        await(() -> ((ListView) scanners.findViewById(R.id.scanners_list)).getCount() == 7);
        assertEquals("[Top gainers, Top losers, Most active, Highest price, Most active stocks, My active ETFs, My stock gainers]",
                items(scanners.findViewById(R.id.scanners_list)).toString());
    }

    @Test
    public void cloudScannersThatFailKeepTheServersScanners() throws Exception {
        // a demo account has no cloud storage
        ScannersListActivity scanners = openScannersList("bob");
        assertEquals("[Top gainers, Top losers, Most active, Highest price, Most active stocks]", items(scanners.findViewById(R.id.scanners_list)).toString());
    }

    @Test
    public void scannerResultsHighlightTheSearchedSymbolAndExpandOnTap() throws Exception {
        ScannersListActivity scanners = openScannersList("alice");
        ((TextView) scanners.findViewById(R.id.scanners_search)).setText("aapl");
        ListView list = scanners.findViewById(R.id.scanners_list);
        // Position 2 is Most active, as the title check below confirms.
        list.performItemClick(null, 2, 2);
        ScannerActivity scanner = start(ScannerActivity.class, shadowOf(scanners).getNextStartedActivity());
        assertEquals("Most active", ((TextView) scanner.findViewById(R.id.toolbar_title)).getText().toString());

        // the server's instruments by volume, with their prices; the searched one highlighted
        ListView rows = scanner.findViewById(R.id.scanner_list);
        // Rows fill asynchronously, so the test waits until all eight rows have a symbol and a
        // last price.
        await(() -> rows.getCount() == 8 && java.util.stream.IntStream.range(0, 8).mapToObj(i -> rows.getAdapter().getView(i, null, rows))
                .allMatch(row -> ((TextView) row.findViewById(R.id.scanner_symbol)).length() > 0 && ((TextView) row.findViewById(R.id.scanner_last)).length() > 0));
        List<String> symbols = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // An activated row gets a leading * so the highlight shows in the compared list.
            symbols.add((row.isActivated() ? "*" : "") + ((TextView) row.findViewById(R.id.scanner_symbol)).getText());
        }
        assertEquals("[TSLA, SPY, *AAPL, AMZN, NVDA, MSFT, KO, BMW]", symbols.toString());

        // a tap expands the row, with the company's name
        rows.performItemClick(null, 3, 3);
        View amzn = rows.getAdapter().getView(3, null, rows);
        assertEquals(View.VISIBLE, amzn.findViewById(R.id.scanner_details).getVisibility());
        assertEquals("Amazon.com Inc", ((TextView) amzn.findViewById(R.id.scanner_details)).getText().toString());
        // A tap on another row moves the expansion there, so row 3's details close again.
        rows.performItemClick(null, 0, 0);
        assertEquals(View.GONE, rows.getAdapter().getView(3, null, rows).findViewById(R.id.scanner_details).getVisibility());

        // a tap on the open row opens its contract details
        rows.performItemClick(null, 0, 0);
        android.content.Intent details = shadowOf(scanner).getNextStartedActivity();
        assertEquals(atws.activity.contractdetails2.ContractDetailsActivity2.class.getName(), details.getComponent().getClassName());
        assertEquals("300101", ((contractdetails.ContractDetailsData) details.getSerializableExtra("atws.contractdetails.data")).conid());
    }

    @Test
    public void stockScannerRunsWithTheSavedAndChosenFilters() throws Exception {
        Intent intent = openTool("alice", R.string.STOCK_SCANNER);
        // The saved filter is written before the filters screen starts, so that screen shows the
        // filter as checked.
        UserPersistentStorage.getInstance().setScannerFilters("stocks", "{\"id\":\"exchange:NASDAQ\",\"name\":\"NASDAQ\"}");
        ScannerFiltersActivity filters = start(ScannerFiltersActivity.class, intent);

        // the server's filters of its stocks, the saved option checked
        ViewGroup list = filters.findViewById(R.id.scanner_filters_list);
        await(() -> list.getChildCount() > 0);
        assertEquals("[Exchange, [x] NASDAQ, NYSE, XETRA, Currency, EUR, USD]", texts(list).toString());

        ((CheckBox) list.getChildAt(6)).setChecked(true);
        filters.findViewById(R.id.scanner_run).performClick();
        // Stored filters are JSON objects joined by U+FFFC; the regex keeps only each id, so the
        // two chosen options read exchange:NASDAQ and currency:USD.
        assertEquals("exchange:NASDAQ\uFFFCcurrency:USD", UserPersistentStorage.getInstance().getScannerFilters("stocks").replaceAll("\\{\"id\":\"([^\"]+)\"[^}]*\\}", "$1"));

        // the most active of the stocks of those options, with their prices
        Activity instruments = start(atws.impact.search.scanner.ScannerInstrumentsActivity.class, shadowOf(filters).getNextStartedActivity());
        ListView rows = instruments.findViewById(R.id.scanner_instruments_list);
        // Each item must be a symbol and a two-decimal price before symbols are read.
        await(() -> rows.getCount() == 5 && items(rows).stream().allMatch(item -> item.matches("\\S+ \\d+\\.\\d\\d")));
        List<String> symbols = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            symbols.add(rows.getAdapter().getItem(i).toString().split(" ")[0]);
        }
        assertEquals("[TSLA, AAPL, AMZN, NVDA, MSFT]", symbols.toString());
        // The filter summary fills in on its own timing, so it is awaited separately.
        await(() -> ((TextView) instruments.findViewById(R.id.scanner_instruments_filters)).length() > 0);
        assertEquals("Exchange: NASDAQ\nCurrency: USD", ((TextView) instruments.findViewById(R.id.scanner_instruments_filters)).getText().toString());
    }
}
