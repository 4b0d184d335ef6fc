/*
 * Checks contract search against the test server: matching by company name, the message when
 * nothing matches, that picking a result opens its details and records it among recent positions,
 * and that the options search lists only options. results and message read the result list and the
 * message text, and type sets the symbol field. pick, which is public and static for use from
 * other tests, opens a search from an intent, types and taps the first match.
 */
package atws.activity.selectcontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.app.R;
import atws.app.TwsApp;
import atws.shared.selectcontract.RedirectTarget;
import atws.shared.util.IntentUtils;
import com.connection.connect.ConnectionType;
import contractdetails.ContractDetailsData;
import control.AppContext;
import login.Credentials;
import positioncache.PositionCache;
import search.SearchSections;

public class ContractSearchTest extends SessionTestBase {

    private static List<String> results(ContractSearchActivity search) {
        // The adapter is read, not the shown children, so results scrolled off screen count too.
        ListAdapter adapter = ((ListView) search.findViewById(R.id.search_results)).getAdapter();
        List<String> results = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            results.add(adapter.getItem(i).toString());
        }
        return results;
    }

    private static String message(ContractSearchActivity search) {
        return ((TextView) search.findViewById(R.id.search_message)).getText().toString();
    }

    private static ContractSearchActivity type(ContractSearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_symbol)).setText(text);
        return search;
    }

    /**
     * Opens the search of the intent, types the text and taps the first match: the search, which
     * then started the next screen or holds its result.
     */
    public static ContractSearchActivity pick(Intent intent, String text) throws InterruptedException {
        assertEquals(ContractSearchActivity.class.getName(), intent.getComponent().getClassName());
        ContractSearchActivity search = type(Robolectric.buildActivity(ContractSearchActivity.class, intent).setup().get(), text);
        // The text must match something, since the wait ends only once there is a first result.
        await(() -> !results(search).isEmpty());
        ListView list = search.findViewById(R.id.search_results);
        // The first row's view is passed as the clicked view, so click handlers that read the view
        // get a real row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return search;
    }

    @Test
    public void searchListsTheMatchesOfItsSectionsAndATapOpensTheirDetails() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn());
        ContractSearchActivity search = Robolectric.buildActivity(ContractSearchActivity.class, IntentUtils.createContractSearchIntent(TwsApp.instance())).setup().get();

        // by company name, of any kind; a symbol that matches nothing says so; an empty field shows nothing
        type(search, "micro");
        await(() -> !results(search).isEmpty());
        assertEquals("[MSFT  Microsoft Corp  STK]", results(search).toString());
        type(search, "XYZ");
        await(() -> !message(search).isEmpty());
        assertEquals("No contract matches XYZ.", message(search));
        assertEquals(0, results(search).size());
        type(search, " ");
        // A blank field clears the earlier no-match message.
        assertEquals("", message(search));

        // a tap opens the contract's details, which go first among the recently viewed
        ContractSearchActivity details = pick(IntentUtils.createContractSearchIntent(TwsApp.instance()), "BMW");
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals("14094@XETRA", ((ContractDetailsData) intent.getSerializableExtra("atws.contractdetails.data")).conid());
        // Setting up the details screen records the contract, which the position cache then lists
        // first.
        Robolectric.buildActivity(ContractDetailsActivity2.class, intent).setup();
        // try-with-resources closes the cache once the first entry is read.
        try (PositionCache cache = new PositionCache(TwsApp.instance())) {
            assertEquals("14094@XETRA", cache.loadPositions().get(0).getKey().conidEx());
        }

        // the options' search lists only options; the app has no option chain to take the pick to
        Activity options = pick(IntentUtils.createRedirectIntent(TwsApp.instance(), RedirectTarget.OPTIONS, SearchSections.OPTIONS), "MSFT");
        assertEquals("[MSFT  MSFT Jan19'27 300 Put  OPT]", results((ContractSearchActivity) options).toString());
        // The pick shows a toast, and the search screen stays open.
        assertEquals("Options is not available.", ShadowToast.getTextOfLatestToast());
        assertFalse(options.isFinishing());
        // the account's AAPL call too
        options = pick(IntentUtils.createRedirectIntent(TwsApp.instance(), RedirectTarget.OPTIONS, SearchSections.OPTIONS), "AAPL");
        assertEquals("[AAPL  AAPL Jan19'27 160 Call  OPT]", results((ContractSearchActivity) options).toString());
    }
}
