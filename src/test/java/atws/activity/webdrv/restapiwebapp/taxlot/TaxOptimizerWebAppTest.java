/*
 * Tests the tax optimizer web app: the SSO address it loads, opening it from the launchpad toolbox
 * through the contract search, and how an account change in its chooser is held until the page
 * answers. TaxPage hosts the optimizer as a root fragment of RootContainerActivity with a fixed
 * AAPL execution, so two tests can open it straight after login. The toolbox test instead reaches
 * TaxOptimizerWebAppActivity from the intent that the picked contract starts. logIn sets the
 * WEBAPPS base URL, logs in and builds the root screen that closeScreen later tears down.
 */
package atws.activity.webdrv.restapiwebapp.taxlot;

import static atws.activity.webdrv.WebAppPages.lastSent;
import static atws.activity.webdrv.WebAppPages.loadedUrl;
import static atws.activity.webdrv.WebAppPages.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import account.Account;
import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.activity.selectcontract.ContractSearchTest;
import atws.activity.tradelaunchpad.TradeLaunchpadPageTest;
import atws.activity.tradelaunchpad.TwsTradeLaunchpadFragment;
import atws.app.R;
import atws.activity.webdrv.WebAppPageConfig;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.AppSettings;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.web.WebAppDataHolder;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

public class TaxOptimizerWebAppTest extends SessionTestBase {
    private ActivityController<RootContainerActivity> m_screen;

    /**
     * The tax optimizer for one execution of AAPL, under its account chooser.
     */
    public static class TaxPage extends TaxOptimizerWebAppActivity.TaxOptimizerFragment implements RootContainerActivity.RootFragment {
        /**
         * Builds the subscription on the current account with a page config of conid 265598, AAPL,
         * its company name and one execution id; the address test then finds these values in the
         * loaded URL.
         */
        @Override
        public TaxOptimizerWebAppSubscription newSubscriptionInstance(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
            TaxOptimizerWebAppSubscription taxOptimizer = new TaxOptimizerWebAppSubscription(key, data, AppContext.instance().currentAccount(), true);
            taxOptimizer.setPageConfig(new WebAppPageConfig(265598, "AAPL", "Apple Inc.", "0000e0d5.6578.01.01"));
            return taxOptimizer;
        }

        @Override
        public String getTitle() {
            return "Tax optimizer";
        }
    }

    @After
    public void closeScreen() {
        m_screen.pause().stop().destroy();
    }

    private void logIn(Intent screen) throws Exception {
        AppSettings.instance.setBaseUrl("WEBAPPS", server.startWebApps(0));
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        // The root screen controller is kept in m_screen so the teardown can close it.
        m_screen = Robolectric.buildActivity(RootContainerActivity.class, screen).setup();
    }

    private TaxPage open() throws Exception {
        // The fragment class and an empty WebAppDataHolder go in as extras; open() then returns
        // the TaxPage the screen created, and get() fails the test if there is none.
        logIn(new Intent().putExtra("atws.root.fragment", TaxPage.class).putExtra("atws.activity.webapp.url.data", new WebAppDataHolder()));
        return (TaxPage) m_screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TaxPage).findFirst().get();
    }

    private static String decoded(Uri url, String name) {
        // Query values are Base64 without line breaks; for example, the symbol parameter decodes
        // back to "AAPL".
        return new String(Base64.decode(url.getQueryParameter(name), Base64.NO_WRAP));
    }

    @Test
    public void theSsoUrlCarriesTheExecutionAndTheLogShowsTheAccountMasked() throws Exception {
        TaxPage page = open();
        String loaded = loadedUrl(page);
        Uri url = Uri.parse(loaded);
        assertTrue(loaded, url.getPath().endsWith("/webapps/taxOptimizer"));
        assertEquals("U1234567", url.getQueryParameter("acctId"));
        assertEquals("265598", url.getQueryParameter("conid"));
        assertEquals("0000e0d5.6578.01.01", url.getQueryParameter("execID"));
        // The symbol and company name are Base64 encoded, so their plain text must not appear
        // anywhere in the address.
        assertFalse("symbol and company are not in the address as text", loaded.contains("AAPL") || loaded.contains("Apple"));
        assertEquals("AAPL", decoded(url, "symbol"));
        assertEquals("Apple Inc.", decoded(url, "companyName"));

        // maskUrlForLog hides part of the account id; here U1234567 becomes U****567.
        String logged = page.getSubscription().maskUrlForLog(loaded);
        assertFalse(logged, logged.contains("U1234567"));
        assertTrue(logged, logged.contains("acctId=U****567"));
    }

    @Test
    public void theToolboxOpensItOnTheContractThatTheSearchPicks() throws Exception {
        logIn(new Intent().putExtra("atws.root.fragment", TwsTradeLaunchpadFragment.class));
        // The shared toolbox helper finds the tax optimizer tile by its title; clicking it starts
        // the contract search.
        TradeLaunchpadPageTest.tool(m_screen.get().findViewById(R.id.toolbox_grid_layout), R.string.TAX_OPTIMIZER).performClick();
        Intent intent = shadowOf(ContractSearchTest.pick(shadowOf(m_screen.get()).getNextStartedActivity(), "AAPL")).getNextStartedActivity();
        TaxOptimizerWebAppActivity screen = Robolectric.buildActivity(TaxOptimizerWebAppActivity.class, intent).setup().get();
        Uri url = Uri.parse(loadedUrl(screen.fragment()));
        assertTrue(url.toString(), url.getPath().endsWith("/webapps/taxOptimizer"));
        assertEquals("U1234567", url.getQueryParameter("acctId"));
        assertEquals("265598", url.getQueryParameter("conid"));
        // The company name here comes from the picked contract, without the trailing period that
        // TaxPage's fixed config has.
        assertEquals("Apple Inc", decoded(url, "companyName"));
    }

    @Test
    public void anAccountChangeIsOfferedToThePageWhichRollsItBackOrClosesForIt() throws Exception {
        TaxPage page = open();
        TaxOptimizerWebAppSubscription taxOptimizer = page.getSubscription();
        AccountChoicerView chooser = page.getAccountChoicerView();

        // Choosing another account does not switch at once: the chooser is disabled, the page is
        // sent a cancel action and the close-session state becomes REQUESTED.
        chooser.choose(new Account("U7654321"));
        assertFalse("the chooser waits for the page", chooser.isEnabled());
        assertTrue(lastSent(page), lastSent(page).contains("{\"action\":\"cancel\"}"));
        assertEquals(TaxOptimizerWebAppSubscription.CloseSessionDialogState.REQUESTED, taxOptimizer.getCloseSessionState());

        // The page answers with exit false, so the choice rolls back to the old account. The
        // chooser is enabled again, the pending account is cleared and a toast reports that the
        // account is unchanged.
        post(page, "{\"command\":\"action\",\"action\":\"cancel\",\"data\":{\"exit\":false}}");
        assertEquals("U1234567", chooser.selectedAccount().getAccountId());
        assertTrue(chooser.isEnabled());
        assertNull(taxOptimizer.requestedAccount);
        assertEquals("The account stays as it was.", ShadowToast.getTextOfLatestToast());
        assertEquals("U1234567", taxOptimizer.getAccount().getAccountId());

        // A second request answered with exit true puts the new account in the subscription and
        // finishes the screen.
        chooser.choose(new Account("U7654321"));
        post(page, "{\"command\":\"action\",\"action\":\"cancel\",\"data\":{\"exit\":true}}");
        assertEquals("U7654321", taxOptimizer.getAccount().getAccountId());
        assertTrue("the page closes for the new account", m_screen.get().isFinishing());
    }
}
