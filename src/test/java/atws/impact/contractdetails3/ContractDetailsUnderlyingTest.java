/*
 * A single Robolectric test of the underlying row on an option's details screen. The row has to
 * show the underlying's price and change, and a tap on it must start details for the underlying.
 * The started intent is then built into a second screen on top of the first. That second screen
 * must show the held position and draw a native chart keyed on the underlying's conid. The first
 * screen is paused and stopped while the second runs, and resumed afterwards so that closeScreen
 * tears it down from its resumed state.
 */
package atws.impact.contractdetails3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.app.R;
import atws.shared.chart.ChartView;
import com.connection.connect.ConnectionType;
import contractdetails.ContractDetailsData;
import contractparams.ContractDetailsBuilder;
import control.AppContext;
import login.Credentials;

public class ContractDetailsUnderlyingTest extends SessionTestBase {
    private ActivityController<ContractDetailsActivity2> m_screen;

    @After
    public void closeScreen() {
        m_screen.pause().stop().destroy();
    }

    @Test
    public void optionShowsItsUnderlyingWhoseTapOpensItsContractDetails() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        // Only login and the current account are awaited here; the account features are not.
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        Intent intent = new Intent().putExtra("atws.contractdetails.data", new ContractDetailsData(new ContractDetailsBuilder("512002")));
        m_screen = Robolectric.buildActivity(ContractDetailsActivity2.class, intent).setup();
        ContractDetailsActivity2 activity = m_screen.get();
        // The underlying row is the first child of the cd_underlying container, so it exists only
        // once the screen has added it.
        View underlying = ((android.view.ViewGroup) activity.findViewById(R.id.cd_underlying)).getChildAt(0);

        // Market data arrives after layout, so the test waits for both the last price and the
        // change before asserting.
        await(() -> "330.00".contentEquals(((TextView) underlying.findViewById(R.id.lastPrice)).getText())
                && "0.00 (0.00%)".contentEquals(((TextView) underlying.findViewById(R.id.priceChange)).getText()));
        assertEquals(View.VISIBLE, underlying.getVisibility());
        assertEquals("MSFT", ((TextView) underlying.findViewById(R.id.symbol)).getText().toString());

        underlying.performClick();
        // The next recorded intent is the one started by the tap on the underlying.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContractDetailsActivity2.class.getName(), details.getComponent().getClassName());
        // The new details intent carries the underlying's conid, not the option's.
        assertEquals("272093", ((ContractDetailsData) details.getSerializableExtra("atws.contractdetails.data")).conid());

        // over the put's screen the underlying's shows its own (native) chart and the 40 MSFT held
        atws.shared.persistent.AppSettings.instance.setTradingViewChart(false);
        // Moves the first screen to the background, as it would be while another screen is shown
        // over it.
        m_screen.pause().stop();
        ActivityController<ContractDetailsActivity2> over = Robolectric.buildActivity(ContractDetailsActivity2.class, details).setup();
        ChartView chart = over.get().findViewById(R.id.cd_chart_view);
        // Waits for the position header and for chart data, since both come from the session
        // asynchronously.
        await(() -> "Position 40".contentEquals(((TextView) over.get().findViewById(R.id.cd_header_position)).getText())
                && chart.renderer() != null && chart.renderer().data() != null);
        // The chart is keyed on the underlying's conid.
        assertEquals(272093, chart.key().getConid().conid());
        over.pause().stop().destroy();
        // Brings the first screen back to resumed, the state closeScreen expects when it pauses,
        // stops and destroys it.
        m_screen.start().resume();
    }
}
