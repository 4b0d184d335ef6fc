/*
 * Checks the chart subscription's rules without a session: how period text turns into minutes, how
 * a requested size snaps to the nearest offered one, how the chart key follows the stored chart
 * settings, when the chart surface for order lines is enabled and which incoming data is kept.
 * Each chart comes from a contract details subscription whose chart factory is overridden to use a
 * controller of a chosen mode. Settings are written to AppSettings before each key is built, since
 * the key is taken from them.
 */
package atws.shared.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import atws.shared.chart.ChartView;
import atws.shared.chart.ChartViewController;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.StorageTestBase;
import contract.Conid;
import control.AppContext;
import control.PriceRule;
import g8.ChartKey;
import g8.ChartSeries;
import g8.ChartType;
import history.ChartData;
import history.TimeSeriesManager;
import v3.ImpactContractDetailsSubscription;

public class ChartSubscriptionRulesTest extends StorageTestBase {

    /**
     * Overrides the factory so the host's chart subscription uses a controller in the given mode;
     * the cast expects chartSubscription to return the instance made here.
     */
    private static ChartSubscription<Activity> chart(ChartView.Mode mode) {
        ImpactContractDetailsSubscription host = new ImpactContractDetailsSubscription(new BaseSubscription.SubscriptionContext("chart-rules"),
                AppContext.instance().getRecord(new Conid("265598@SMART"))) {
            @Override
            public ChartSubscriptionBase<Activity, Conid, control.Record> createChartSubscription() {
                return new ChartSubscription<>(this, false, new ChartViewController(mode));
            }
        };
        return (ChartSubscription<Activity>) host.chartSubscription();
    }

    @Test
    public void periodsCountMonthsAsThirtyDaysAndYearsAs365AndPickTheNearestSize() {
        // A month counts as 30 days: 30 × 24 × 60 = 43200 minutes.
        assertEquals(Integer.valueOf(43200), ChartSubscription.parseTimePeriodMinutes("1m"));
        // A year counts as 365 days: 365 × 24 × 60 = 525600 minutes.
        assertEquals(Integer.valueOf(525600), ChartSubscription.parseTimePeriodMinutes("1y"));
        // Read as five months, this would be 5 × 43200 = 216000, so the min unit must be matched
        // before m.
        assertEquals("min before m", Integer.valueOf(5), ChartSubscription.parseTimePeriodMinutes("5min"));
        // An unknown unit and a missing number both give null, not an exception.
        assertNull(ChartSubscription.parseTimePeriodMinutes("2x"));
        assertNull(ChartSubscription.parseTimePeriodMinutes("ah"));

        // 3h is 180 minutes: 4h is 60 away, 1h is 120 away and 1d further still, so 4h wins.
        assertEquals("4h", ChartSubscription.findNearestBarSize("3h", Arrays.asList("1h", "4h", "1d")));
        // 2m is 86400 minutes; 1w is 10080, 76320 away, while 26w is 262080, 175680 away.
        assertEquals("two months are nearer a week than half a year", "1w", ChartSubscription.findNearestBarSize("2m", Arrays.asList("1w", "26w")));
        assertEquals("a single size is taken as it is", "odd", ChartSubscription.findNearestBarSize("1d", Collections.singletonList("odd")));
        // The AssertionError is not caught by the IllegalArgumentException clause, so a call that
        // returns normally fails the test.
        try {
            ChartSubscription.findNearestBarSize("1d", Collections.emptyList());
            throw new AssertionError("no sizes must throw");
        } catch (IllegalArgumentException expected) {
            // no sizes for a bar chart
        }
    }

    @Test
    public void theKeyFollowsTheSettingsAndTheToggleSwitchesToASupportedPeriod() {
        ChartSubscription<Activity> chart = chart(ChartView.Mode.impactApp);
        AppSettings.instance.setChartType("bar");
        AppSettings.instance.setChartPeriod("2h");
        ChartKey key = chart.buildChartKey();
        assertEquals(ChartType.BAR, key.getType());
        assertEquals("2h has no bar chart: the nearest period that has", "1d", key.getPeriod());

        AppSettings.instance.setChartType("line");
        AppSettings.instance.setChartPeriod("10d");
        // A line chart keeps a period, but the stored 10d comes out as 1w in the key.
        assertEquals("1w", chart.buildChartKey().getPeriod());
        assertEquals(ChartType.PRIMARY, chart.buildChartKey().getType());

        // A stored bar size wins over the period: the key carries the size and no period at all.
        AppSettings.instance.setChartBarSize("1h");
        key = chart.buildChartKey();
        assertEquals("1h", key.getBarSize());
        assertNull(key.getPeriod());
        assertEquals("a key by bar size is never a line", ChartType.SECONDARY, key.getType());
        // Cleared so the toggle below works from the period again.
        AppSettings.instance.setChartBarSize(null);

        // With no stored type the chart counts as a line, so the first toggle turns it to bars.
        AppSettings.instance.setChartType(null);
        AppSettings.instance.setChartPeriod("2h");
        // Toggling to bars also rewrites the stored 2h to 1d, the same nearest period with bars
        // the key took above.
        assertEquals(ChartType.BAR, chart.toggleChartType());
        assertEquals("bar", AppSettings.instance.getChartType());
        assertEquals("the nearest period with bars", "1d", AppSettings.instance.getChartPeriodOrDefault(null));
        assertEquals(ChartType.BAR, chart.buildChartKey().getType());
        assertEquals(ChartType.PRIMARY, chart.toggleChartType());
        assertEquals("line", AppSettings.instance.getChartType());
    }

    @Test
    public void orderLinesNeedTheSettingUnlessTheChartIsAnExitStrategys() {
        AppSettings.instance.setShowLiveOrders(false);
        // With the setting off only the mode decides: the impactApp chart disables its surface and
        // the lorreVik one keeps it enabled.
        assertFalse(chart(ChartView.Mode.impactApp).getChartSurface().isEnabled());
        assertTrue(chart(ChartView.Mode.lorreVik).getChartSurface().isEnabled());
        AppSettings.instance.setShowLiveOrders(true);
        assertTrue(chart(ChartView.Mode.impactApp).getChartSurface().isEnabled());
    }

    @Test
    public void dataOfAnotherKeyThanTheCurrentIsDropped() {
        ChartSubscription<Activity> chart = chart(ChartView.Mode.impactApp);
        ChartKey current = chart.buildChartKey();
        // A key unlike the current one, built from it by withPan with a 1w argument and the same
        // pan.
        ChartKey other = current.withPan("1w", null, current.getPan());
        // The processor compares incoming data with the key set here.
        chart.timeSeriesProcessor.setKey(current, false);
        ChartSeries.ContractDetails details = new ChartSeries.ContractDetails(new PriceRule(2));
        ChartData stale = new ChartData(other, Collections.emptyList(), 60000, 10, TimeSeriesManager.RequestStatus.LIVE, details);
        ChartData fresh = new ChartData(current, Collections.emptyList(), 60000, 10, TimeSeriesManager.RequestStatus.LIVE, details);

        // Idling runs whatever the processor queued on the main looper before m_data is read.
        chart.timeSeriesProcessor.onChartData(other, stale);
        shadowOf(Looper.getMainLooper()).idle();
        // Data for the other key is dropped, so m_data stays unset.
        assertNull(chart.m_data);
        chart.timeSeriesProcessor.onChartData(current, fresh);
        shadowOf(Looper.getMainLooper()).idle();
        // The very object passed in is kept, not a copy.
        assertSame(fresh, chart.m_data);
    }
}
