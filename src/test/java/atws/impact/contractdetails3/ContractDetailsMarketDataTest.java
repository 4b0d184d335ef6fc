/*
 * Checks the market data section of the details screen for stock conid 265598. The test logs in,
 * opens the screen, and waits for the market cap to fill. It then compares the two low/high
 * ranges, the P/E and the dividend yield with the server's values. A price move above both ranges
 * must lift both highs, and the dividend history link must start DividendsActivity.
 */
package atws.impact.contractdetails3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.app.R;
import atws.impact.dividends.DividendsActivity;
import com.connection.connect.ConnectionType;
import contractdetails.ContractDetailsData;
import contractparams.ContractDetailsBuilder;
import control.AppContext;
import login.Credentials;

public class ContractDetailsMarketDataTest extends SessionTestBase {
    private ActivityController<ContractDetailsActivity2> m_screen;

    @After
    public void closeScreen() {
        m_screen.pause().stop().destroy();
    }

    /**
     * Looks the id up only inside cd_market_data, so an equal id elsewhere on the screen doesn't
     * match; the view found must be a TextView.
     */
    private static String text(ContractDetailsActivity2 activity, int id) {
        return ((TextView) activity.findViewById(R.id.cd_market_data).findViewById(id)).getText().toString();
    }

    @Test
    public void stockShowsTodaysAndTheYearsRangesAndItsFundamentals() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        Intent intent = new Intent().putExtra("atws.contractdetails.data", new ContractDetailsData(new ContractDetailsBuilder("265598")));
        m_screen = Robolectric.buildActivity(ContractDetailsActivity2.class, intent).setup();
        ContractDetailsActivity2 activity = m_screen.get();

        // The market cap is awaited first as the sign that the section has filled; the fields
        // after it are asserted at once.
        await(() -> "2643.5B".equals(text(activity, R.id.marketCap_value)));
        assertEquals("169.40", text(activity, R.id.low));
        assertEquals("171.20", text(activity, R.id.high));
        assertEquals("164.08", text(activity, R.id.low2));
        assertEquals("199.62", text(activity, R.id.high2));
        assertEquals("26.5", text(activity, R.id.pe));
        assertEquals("0.96 / 0.56%", text(activity, R.id.div_yield));
        // The first child of the option section is hidden for a stock.
        assertEquals("no option section for a stock", View.GONE, ((ViewGroup) activity.findViewById(R.id.cd_market_opt_data)).getChildAt(0).getVisibility());

        // today's high follows the price above it; the year's band takes it in
        server.portfolios().setPrice("265598", 205.00);
        server.movePrices();
        // The expected text is the server's reported price in two decimals under the US locale, so
        // 205.0 gives "205.00". That lies above 199.62, so the second high must show it as well.
        String high = String.format(java.util.Locale.US, "%.2f", server.portfolios().price("265598"));
        await(() -> high.equals(text(activity, R.id.high)));
        assertEquals(high, text(activity, R.id.high2));

        // the dividend history opens its screen
        activity.findViewById(R.id.dividend_history).performClick();
        // Robolectric records the started intent instead of launching the screen, and the test
        // checks the intent's component class.
        assertEquals(DividendsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
