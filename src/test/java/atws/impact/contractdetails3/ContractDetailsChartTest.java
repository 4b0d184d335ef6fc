/*
 * Checks the native chart on the contract details screen against the test server, with the
 * TradingView setting turned off. Each test goes through open, which logs in and keeps the
 * activity controller in m_screen for the @After hook. The tests read the chart through
 * ChartView's renderer and its ChartData, and they tap the period strip, the type button and the
 * pan button. They poll with await because data reaches the view asynchronously. The chart period,
 * bar size and type are written to AppSettings before open or read back after a tap, so
 * AppSettings is state shared between the screen and the test.
 */
package atws.impact.contractdetails3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import atws.shared.chart.ChartTraderLine;
import atws.shared.chart.ChartView;
import atws.shared.persistent.AppSettings;
import com.connection.connect.ConnectionType;
import contractdetails.ContractDetailsData;
import contractparams.ContractDetailsBuilder;
import control.AppContext;
import g8.ChartType;
import history.ChartData;
import login.Credentials;

public class ContractDetailsChartTest extends SessionTestBase {
    private ActivityController<ContractDetailsActivity2> m_screen;

    /**
     * m_screen is still null when a test fails before open, which is why the check is there.
     */
    @After
    public void closeScreen() {
        if (m_screen != null) {
            m_screen.pause().stop().destroy();
        }
    }

    /**
     * Turns the web-app chart off first so the screen inflates the native cd_chart_view returned
     * here. It returns right after setup, without waiting for data.
     */
    private ChartView open(String conid) throws Exception {
        AppSettings.instance.setTradingViewChart(false);
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        Intent intent = new Intent().putExtra("atws.contractdetails.data", new ContractDetailsData(new ContractDetailsBuilder(conid)));
        m_screen = Robolectric.buildActivity(ContractDetailsActivity2.class, intent).setup();
        return m_screen.get().findViewById(R.id.cd_chart_view);
    }

    /**
     * Returns null until the renderer exists, so awaits can poll it without a null pointer.
     */
    private static ChartData data(ChartView view) {
        return view.renderer() == null ? null : view.renderer().data();
    }

    /**
     * Clicks the period button whose label matches the given text exactly; a label that isn't on
     * the strip fails the test rather than being skipped.
     */
    private void tapPeriod(String period) {
        ViewGroup periods = m_screen.get().findViewById(R.id.cd_chart_periods);
        for (int i = 0; i < periods.getChildCount(); i++) {
            if (period.equals(((TextView) periods.getChildAt(i)).getText().toString())) {
                periods.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no period " + period);
    }

    @Test
    public void chartOfTheSettingsKeyChangesPansTogglesAndShowsTheWorkingOrder() throws Exception {
        AppSettings.instance.setChartPeriod("1d");
        ChartView view = open("265598");

        // The settings' period, a line of the day's bars from the server, and AAPL's working buy order.
        await(() -> data(view) != null && view.renderer().drawnLines().size() == 1);
        ChartData day = data(view);
        assertEquals("1d", view.key().getPeriod());
        assertEquals(ChartType.PRIMARY, view.key().getType());
        // The bars must cover at least a day, that is bar count times bar length of at least
        // 86,400,000 ms; for example, 288 five-minute bars of 300,000 ms give exactly that.
        assertTrue(day.getBarCount() * day.barMillis() >= 24 * 3600000L);
        // The first bar must lie within one day plus one bar before now, so the data is the latest
        // day rather than an older stretch.
        assertTrue(day.firstTime() > System.currentTimeMillis() - 24 * 3600000L - day.barMillis());
        ChartTraderLine order = view.renderer().drawnLines().get(0);
        assertTrue(order.getLabel(), order.getLabel().startsWith("Buy 10 @ 165.00"));
        assertEquals(165.00, order.getPrice(), 0);

        // The live bar follows the server's price.
        server.portfolios().setPrice("265598", 181.25);
        server.movePrices();
        // The last bar is the live one; its close is compared with the price the server reports
        // after the move, not with the value that was set.
        await(() -> data(view).bars().get(data(view).getBarCount() - 1).close == server.portfolios().price("265598"));

        // A tap on a period reloads the chart and stores the new period. Both the data key and the
        // setting become "1w", with bars longer than the day's.
        tapPeriod("1w");
        await(() -> data(view) != null && "1w".equals(data(view).getKey().getPeriod()));
        assertEquals("1w", AppSettings.instance.getChartPeriodOrDefault(null));
        assertTrue(data(view).barMillis() > day.barMillis());

        // The type button switches from the primary type to bars and keeps the period. It stores
        // "bar", and the bar key asks for one volume series.
        m_screen.get().findViewById(R.id.cd_chart_type).performClick();
        await(() -> data(view) != null && data(view).getKey().getType() == ChartType.BAR);
        assertEquals("1w", data(view).getKey().getPeriod());
        assertEquals("bar", AppSettings.instance.getChartType());
        assertEquals("bars come with their volumes", 1, data(view).getKey().getVolumes().length);

        ChartData week = data(view);
        // Panning loads earlier bars in front of the loaded ones. The new first time must equal
        // the old first time minus barMillis times the number of added bars; for example, 10 added
        // bars of 3,600,000 ms move it back 36,000,000 ms. At that offset, the old first bar's
        // close must appear again.
        m_screen.get().findViewById(R.id.cd_chart_pan).performClick();
        await(() -> data(view).firstTime() < week.firstTime());
        ChartData panned = data(view);
        assertEquals("the earlier week comes before the loaded one", week.firstTime() - panned.barMillis() * (panned.getBarCount() - week.getBarCount()), panned.firstTime());
        assertEquals(week.bars().get(0).close, panned.bars().get(panned.getBarCount() - week.getBarCount()).close, 0);
        assertEquals(ChartType.BAR, view.key().getType());
    }

    @Test
    public void anInstrumentWithoutPricesShowsTheServersAnswerInPlaceOfTheChart() throws Exception {
        // For a conid with no prices, the view shows the server's message and the renderer stays
        // null.
        ChartView view = open("999999");
        await(() -> "No chart data for 999999.".equals(view.message()));
        assertEquals(null, view.renderer());
    }

    @Test
    public void draggingTheOrdersLineMovesItToThePriceUnderTheFinger() throws Exception {
        ChartView view = open("265598");
        await(() -> data(view) != null && view.renderer().drawnLines().size() == 1);
        ChartTraderLine line = view.renderer().drawnLines().get(0);
        // Presses at the order line's y and releases at the y of the chart's highest price, 10 ms
        // later.
        float y = view.renderer().lineY(line);
        float to = view.renderer().priceToY(data(view).getMaxValue());
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 10, to, 0));
        // After the drop there is still one line, and its price equals that maximum exactly.
        await(() -> view.renderer().drawnLines().size() == 1 && view.renderer().drawnLines().get(0).getPrice() == data(view).getMaxValue());
    }

    @Test
    public void aChartByBarSizeChangesItsBarSize() throws Exception {
        // With a bar size stored, the chart is keyed by bar size: "1h" gives bars of 3,600,000 ms,
        // and the count equals the number of bars requested.
        AppSettings.instance.setChartBarSize("1h");
        ChartView view = open("265598");
        await(() -> data(view) != null);
        assertEquals(3600000L, data(view).barMillis());
        assertEquals("as many bars as asked for", data(view).requestedBars(), data(view).getBarCount());

        // In this mode the period strip sets the bar size: "1d" gives bars of 86,400,000 ms and is
        // stored as the bar size setting.
        tapPeriod("1d");
        await(() -> data(view) != null && "1d".equals(data(view).getKey().getBarSize()));
        assertEquals(24 * 3600000L, data(view).barMillis());
        assertEquals("1d", AppSettings.instance.getChartBarSize());
    }
}
