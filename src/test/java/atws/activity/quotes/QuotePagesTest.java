/*
 * Drives the quote screens in Robolectric against the test server: the watchlist, scanner pages,
 * the trade launchpad's most-active list and a second table layout. Each test logs in, then builds
 * RootContainerActivity or other screens and keeps every controller in m_screens. After the test,
 * closeScreens tears them down in order and clears CollapseManager. Rows are read as text through
 * WatchlistTest.rows and reduced to symbols, and the tests poll with await until the lists, filled
 * asynchronously, match.
 */
package atws.activity.quotes;

import static atws.activity.quotes.WatchlistTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.base.CollapseManager;
import atws.activity.login.LoginActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.scanners.ScannerActivity;
import atws.activity.scanners.ScannersListActivity;
import atws.activity.tradelaunchpad.TwsTradeLaunchpadFragment;
import atws.app.R;
import atws.impact.quotes.ImpactQuotesFragment;
import atws.shared.activity.quotes.QuotePageType;
import atws.shared.persistent.UserPersistentStorage;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;
import quotedata.QuotePage;

// a tall screen: the pages show all their rows
@Config(qualifiers = "h1200dp")
public class QuotePagesTest extends SessionTestBase {

    /**
     * Every screen built in a test, in creation order; the back test removes the entry at index 1,
     * so the order matters.
     */
    private final List<ActivityController<?>> m_screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : m_screens) {
            // Pausing, stopping and destroying each screen ends its subscriptions before the next
            // test opens its own.
            screen.pause().stop().destroy();
        }
        // Collapse state is shared across screens, so it is cleared and a pending collapse cannot
        // carry over to the next test.
        CollapseManager.getInstance().clear();
    }

    private void logIn(String user) throws InterruptedException {
        // The password is built from the user name, e.g. a user x logs in with x123.
        AppClient.getInstance().beginLogin(new Credentials(user, user + "123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
    }

    /**
     * Stores the pages as the user's quote pages and blocks until storage reports the save through
     * its callback, so a screen opened next reads them.
     */
    private void savePages(QuotePage... pages) throws InterruptedException {
        AtomicBoolean saved = new AtomicBoolean();
        UserPersistentStorage.getInstance().saveQuotePages(Arrays.asList(pages), () -> saved.set(true));
        await(saved::get);
    }

    private RootContainerActivity open(Class<?> page, Intent extras) {
        // The root fragment is passed in the atws.root.fragment extra, and setup takes the
        // activity through to resumed.
        ActivityController<RootContainerActivity> screen = Robolectric.buildActivity(RootContainerActivity.class, extras.putExtra("atws.root.fragment", page)).setup();
        m_screens.add(screen);
        return screen.get();
    }

    private RootContainerActivity openMainScreen(String user, Class<?> page) throws InterruptedException {
        logIn(user);
        return open(page, new Intent());
    }

    private static List<String> symbols(RecyclerView list) {
        List<String> symbols = new ArrayList<>();
        for (String row : rows(list)) {
            // The symbol is the first space-separated cell, e.g. a row "TSLA 250.10 1.20" gives
            // TSLA.
            symbols.add(row.split(" ")[0]);
        }
        return symbols;
    }

    @Test
    public void missingMarketDataPermissionIsToldOnceAndTheRowShowsDelayed() throws Exception {
        RootContainerActivity main = openMainScreen("alice", QuotesFragment.class);
        RecyclerView list = main.findViewById(R.id.quotes_list);
        // The permission notice arrives as an alert after the rows load, so the test waits for it
        // before reading the message.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("BMW: you have no market data permission for this instrument (Bayerische Motoren Werke AG). Its quotes are delayed.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        int bmw = symbols(list).indexOf("BMW");
        // The BMW row is drawn half transparent once its delayed state is known.
        await(() -> list.getChildAt(bmw).getAlpha() == 0.5f);
        // Row 1 is checked when BMW is row 0, so the opaque check always looks at a row other than
        // BMW's.
        assertEquals(1f, list.getChildAt(bmw == 0 ? 1 : 0).getAlpha(), 0);

        // Clearing the last recorded dialog lets the check below see whether a fresh BMW notice
        // appears after prices move; none should.
        ShadowAlertDialog.reset();
        server.movePrices();
        String before = rows(list).toString();
        await(() -> !rows(list).toString().equals(before));
        // (the account-approved notice may show meanwhile)
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latest == null || !shadowOf(latest).getMessage().toString().startsWith("BMW:"));
        // the answer is kept for the next start
        assertEquals("[secType=14094, exchange=Bayerische Motoren Werke AG, allowed=false]",
                restart().dataAvailability.findItem("14094", "Bayerische Motoren Werke AG").describe());
    }

    @Test
    public void scannerPageRanksTheServersInstrumentsAndShowsItsError() throws Exception {
        logIn("bob");
        // The first page is a watchlist of one instrument, and the other two are scanner pages
        // whose parameters are JSON: one with a scan code the server runs, one with a scan code it
        // does not.
        savePages(new QuotePage("1", "Mine", QuotePageType.WATCHLIST, false, List.of("265598@SMART")),
                new QuotePage("2", "Gainers", "regular", "{\"scanCode\":\"MOST_ACTIVE\",\"instruments\":\"STK\"}"),
                new QuotePage("3", "Options", "regular", "{\"scanCode\":\"HOT_BY_OPTION_VOLUME\",\"instruments\":\"STK\"}"));
        RootContainerActivity main = open(QuotesFragment.class, new Intent());
        RecyclerView list = main.findViewById(R.id.quotes_list);
        ViewGroup tabs = main.findViewById(R.id.quotes_pages);
        // The first tab is shown first, so its single row is awaited before switching tabs.
        await(() -> symbols(list).equals(List.of("AAPL")));

        // the scanner's results: the stocks by volume, the ETF left out
        tabs.getChildAt(1).performClick();
        // Each row must be a symbol then two two-decimal numbers, the second possibly negative, so
        // rows still loading are not counted.
        await(() -> symbols(list).size() == 7 && rows(list).stream().allMatch(r -> r.matches("\\S+ \\d+\\.\\d\\d -?\\d+\\.\\d\\d")));
        assertEquals("[TSLA, AAPL, AMZN, NVDA, MSFT, KO, BMW]", symbols(list).toString());

        // a scanner the server does not run: no rows, and the server's error
        tabs.getChildAt(2).performClick();
        // The error shows as a dialog, so the test waits until the latest dialog is an AlertDialog
        // that is showing before reading it.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No scanner HOT_BY_OPTION_VOLUME.\n", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(rows(list).isEmpty());
    }

    @Test
    public void theTradePagesMostActiveOpenAsAPredefinedListAndBackOpensTheWatchlist() throws Exception {
        // the login screen stays under the main screen that it opened, as from the launcher
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The login screen is paused and stopped but kept at index 0, so the main screen opened
        // next sits at index 1.
        m_screens.add(login.pause().stop());
        RootContainerActivity main = openMainScreen("bob", TwsTradeLaunchpadFragment.class);
        TextView label = main.findViewById(R.id.recent_label);
        // The label and a count of five recents show that the launchpad's list has loaded.
        await(() -> "Most active".contentEquals(label.getText()) && ((RecyclerView) main.findViewById(R.id.recents_list)).getAdapter().getItemCount() == 5);
        label.performClick();
        assertTrue((Object) main.fragment() instanceof QuotesPredefinedFragment);
        RecyclerView list = main.findViewById(R.id.quotes_list);
        await(() -> rows(list).size() == 5 && rows(list).stream().allMatch(r -> r.matches("\\S+ \\d+\\.\\d\\d -?\\d+\\.\\d\\d")));
        assertEquals("[TSLA, SPY, AAPL, AMZN, NVDA]", symbols(list).toString());
        assertEquals("Most active", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());

        // back collapses the main screen; the login screen under it ends the collapse on the watchlist
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The main screen is taken out of m_screens and torn down by hand, in the order Android
        // uses when a finishing screen uncovers the one beneath: the top pauses, the lower one
        // restarts and resumes, then the top stops and is destroyed.
        ActivityController<?> collapsed = m_screens.remove(1).pause();
        login.restart().resume();
        collapsed.stop().destroy();
        assertFalse(login.get().isFinishing());
        // The screen the login screen starts is built here from its intent, because Robolectric
        // does not start it.
        Intent back = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(RootContainerActivity.class.getName(), back.getComponent().getClassName());
        ActivityController<RootContainerActivity> next = Robolectric.buildActivity(RootContainerActivity.class, back).setup();
        m_screens.add(next);
        RootContainerActivity watchlist = next.get();
        assertTrue((Object) watchlist.fragment() instanceof QuotesFragment);
        RecyclerView rows = watchlist.findViewById(R.id.quotes_list);
        await(() -> rows(rows).size() > 0);
        assertEquals("Watchlist", ((TextView) watchlist.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void aScannerKeptAsAPageRunsOnTheMainScreensWatchlist() throws Exception {
        RootContainerActivity main = openMainScreen("bob", TwsTradeLaunchpadFragment.class);
        ActivityController<ScannersListActivity> scanners = Robolectric.buildActivity(ScannersListActivity.class).setup();
        m_screens.add(scanners);
        ListView list = scanners.get().findViewById(R.id.scanners_list);
        await(() -> list.getCount() == 5);
        list.performItemClick(null, 0, 0);
        ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class, shadowOf(scanners.get()).getNextStartedActivity()).setup();
        m_screens.add(scanner);
        ListView results = scanner.get().findViewById(R.id.scanner_list);
        // Waits until eight results are in and the last one has a symbol, so the ranking read
        // below is complete.
        await(() -> results.getCount() == 8 && ((TextView) results.getAdapter().getView(7, null, results).findViewById(R.id.scanner_symbol)).length() > 0);
        List<String> ranked = new ArrayList<>();
        for (int i = 0; i < results.getCount(); i++) {
            ranked.add(((TextView) results.getAdapter().getView(i, null, results).findViewById(R.id.scanner_symbol)).getText().toString());
        }

        // kept, the scanner closes with the screens over the main screen, whose watchlist runs it
        m_screens.get(0).pause();
        scanners.pause();
        scanner.get().findViewById(R.id.scanner_keep).performClick();
        await(() -> scanner.get().isFinishing());
        scanners.resume();
        m_screens.get(0).resume();
        assertTrue((Object) main.fragment() instanceof QuotesFragment);
        // Keeping the scanner stores it as the only quote page, under the scanner's name.
        assertEquals("[Top gainers]", UserPersistentStorage.getInstance().getQuotePages().stream().map(QuotePage::name).toList().toString());
        RecyclerView rows = main.findViewById(R.id.quotes_list);
        // The watchlist runs the kept scanner, so its symbols must match the ranking read from the
        // scanner screen.
        await(() -> symbols(rows).equals(ranked));
    }

    @Test
    public void secondFlavoursTableShowsTheVolumes() throws Exception {
        RootContainerActivity main = openMainScreen("bob", ImpactQuotesFragment.class);
        RecyclerView list = main.findViewById(R.id.quotes_list);
        ViewGroup header = main.findViewById(R.id.quotes_header);
        // The header columns are set by the layout and can be checked before any rows load.
        assertEquals("Volume / Avg. volume", ((TextView) header.getChildAt(1)).getText().toString());
        assertEquals("IV percentile", ((TextView) header.getChildAt(2)).getText().toString());
        // Each row is a symbol, two whole numbers and a percentage, matching the header's volume,
        // average volume and IV percentile columns.
        await(() -> rows(list).size() == 8 && rows(list).stream().allMatch(r -> r.matches("\\S+ \\d+ \\d+ \\d+%")));
        assertTrue(rows(list).get(0).startsWith("TSLA 98000000 "));
        server.movePrices();
        // The volume is the second cell; it must rise past its starting 98000000 once prices move.
        await(() -> Long.parseLong(rows(list).get(0).split(" ")[1]) > 98000000);
    }
}
