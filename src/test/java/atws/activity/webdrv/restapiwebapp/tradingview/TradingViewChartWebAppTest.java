/*
 * Checks which chart the contract details screen shows in a logged-in Robolectric session, driven
 * against the test server. The test points the web apps at the server and logs in. It opens the
 * details screen twice, once from a conid string and once from a portfolio position, and reads the
 * URL that the web-app chart fragment loaded. It then turns the TradingView chart preference off
 * through the settings screen. A details screen opened after that must hold no web-app fragment
 * and must show the native chart view. The preference lives in AppSettings, shared global state,
 * so the switch has to come after the web-app checks.
 */
package atws.activity.webdrv.restapiwebapp.tradingview;

import static atws.activity.webdrv.WebAppPages.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.TwoStatePreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import app.navmenu.NavMenuItems;
import atws.activity.config.DisplaySettingFragment;
import atws.activity.config.SettingsActivity;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.app.R;
import atws.impact.contractdetails3.sections.ContractDetailsChartFragment;
import atws.shared.persistent.AppSettings;
import com.connection.connect.ConnectionType;
import contractdetails.ContractDetailsData;
import contractparams.ContractDetailsBuilder;
import control.AppContext;
import login.Credentials;

public class TradingViewChartWebAppTest extends SessionTestBase {

    /**
     * Opens the screen for "265598@SMART"; the assertions below expect the loaded URL to carry the
     * part before "@" as conid and the part after it as exchange, in separate query parameters.
     */
    private static ActivityController<ContractDetailsActivity2> openDetails() {
        return openDetails(new ContractDetailsData(new ContractDetailsBuilder("265598@SMART")));
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs posted work such as fragment transactions, so the child fragments exist by the time the
     * caller looks them up.
     */
    private static ActivityController<ContractDetailsActivity2> openDetails(ContractDetailsData data) {
        Intent intent = new Intent().putExtra("atws.contractdetails.data", data);
        ActivityController<ContractDetailsActivity2> details = Robolectric.buildActivity(ContractDetailsActivity2.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    /**
     * Searches the children of the first top-level fragment for the chart section and returns its
     * child tagged "TradingViewChartWebappFragment". If the section holds no such fragment the
     * result is null, which the last step relies on. If there is no chart section at all, the test
     * fails.
     */
    private static Fragment chartPage(ContractDetailsActivity2 details) {
        for (Fragment fragment : details.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (fragment instanceof ContractDetailsChartFragment) {
                return fragment.getChildFragmentManager().findFragmentByTag("TradingViewChartWebappFragment");
            }
        }
        throw new AssertionError("no chart section");
    }

    @Test
    public void contractDetailsShowTheChartWebAppOnTheContractUntilTheSettingsSwitchToTheNativeChart() throws Exception {
        // Set before any screen opens, so the chart fragment built later sees the test server's
        // base URL.
        AppSettings.instance.setBaseUrl("WEBAPPS", server.startWebApps(0));
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        // Waits for a current account as well as the login, because the URL's acctId parameter is
        // checked against an account.
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        ActivityController<ContractDetailsActivity2> details = openDetails();
        TradingViewChartWebAppFragment chart = (TradingViewChartWebAppFragment) chartPage(details.get());
        // While the preference is on, the web-app container is shown and the native chart is
        // hidden.
        assertEquals(View.VISIBLE, details.get().findViewById(R.id.trading_view_chart_webapp_frag_container).getVisibility());
        assertEquals(View.GONE, details.get().findViewById(R.id.cd_chart_native).getVisibility());
        Uri url = Uri.parse(loadedUrl(chart));
        assertTrue(url.toString(), url.getPath().endsWith("/webapps/tradingView"));
        assertEquals("265598", url.getQueryParameter("conid"));
        assertEquals("SMART", url.getQueryParameter("exchange"));
        assertEquals("U1234567", url.getQueryParameter("acctId"));
        // Each details screen is destroyed before the next one opens, so only one is live at a
        // time.
        details.pause().stop().destroy();
        // a tap on a position of the portfolio opens the chart on its contract and exchange too
        details = openDetails(new ContractDetailsData(new portfolio.Position(server.portfolios().positions("U1234567", false).get(1))));
        url = Uri.parse(loadedUrl((TradingViewChartWebAppFragment) chartPage(details.get())));
        assertEquals("272093 SMART", url.getQueryParameter("conid") + " " + url.getQueryParameter("exchange"));
        details.pause().stop().destroy();

        // the settings' display page switches the chart web app off
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                NavMenuItems.INSTANCE.buildItemMap(RuntimeEnvironment.getApplication()).get("CONFIG").intent()).setup();
        // Moves the settings screen to its display page. The await lets the list inflate before
        // the page is fetched as the nav host's primary navigation fragment.
        androidx.navigation.Navigation.findNavController(settings.get(), R.id.nav_host_fragment).navigate(R.id.settings_display);
        await(() -> settings.get().findViewById(R.id.settings_list_container) != null);
        DisplaySettingFragment display = (DisplaySettingFragment) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        TwoStatePreference webChart = display.findPreference("TRADING_VIEW_CHART");
        // The preference starts checked, which matches the web-app screens seen above.
        assertTrue(webChart.isChecked());
        // The click toggles the preference, and the stored setting reads false right after it
        // without any wait.
        webChart.performClick();
        assertFalse(AppSettings.instance.isTradingViewChart());
        settings.pause().stop().destroy();

        details = openDetails();
        // With the setting off, chartPage still finds the section but finds no web-app fragment
        // under it, so it returns null.
        assertNull(chartPage(details.get()));
        assertEquals(View.VISIBLE, details.get().findViewById(R.id.cd_chart_view).getVisibility());
        details.pause().stop().destroy();
    }
}
