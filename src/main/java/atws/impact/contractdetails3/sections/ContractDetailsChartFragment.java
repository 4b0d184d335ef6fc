package atws.impact.contractdetails3.sections;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.base.EmptySubscription;
import atws.activity.webdrv.restapiwebapp.tradingview.TradingViewChartWebAppFragment;
import atws.app.R;
import atws.impact.contractdetails3.ContractDetailsFragment;
import atws.shared.activity.base.ChartSubscription;
import atws.shared.chart.ChartView;
import atws.shared.persistent.AppSettings;

import control.Record;

import g8.ChartKey;

import marketdata.MarketDataFields;
import marketdata.MarketDataFlags;

/**
 * The contract details' chart section: where the settings choose the chart web app, its page on
 * the contract's conid and exchange (TradingViewChartWebAppFragment); else the chart's view, which
 * ChartSubscription paints, with a button for each period the chart may switch to, a toggle of
 * line and bars and a pan to earlier bars.
 */
public class ContractDetailsChartFragment extends BaseMarketDataFragment<EmptySubscription> {

    private static final MarketDataFlags CHART_FLAGS = new MarketDataFlags(MarketDataFields.SYMBOL, MarketDataFields.LAST_PRICE);

    @Override
    public boolean isSectionHidden() {
        return false;
    }

    @Override
    public MarketDataFlags mktDataFlags() {
        return CHART_FLAGS;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.contract_details_3_chart;
    }

    /**
     * The chart of the screen's subscription.
     */
    public ChartSubscription<Activity> chart() {
        return (ChartSubscription<Activity>) ((ContractDetailsFragment) requireParentFragment()).getOrCreateSubscription().chartSubscription();
    }

    public ChartView chartView() {
        View view = getView();
        return view == null ? null : view.findViewById(R.id.cd_chart_view);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        if (AppSettings.instance.isTradingViewChart()) {
            view.findViewById(R.id.cd_chart_native).setVisibility(View.GONE);
            TradingViewChartWebAppFragment.initFragment(getChildFragmentManager(), this::record, (ViewGroup) view);
            return;
        }
        ChartView chartView = view.findViewById(R.id.cd_chart_view);
        chartView.setController(chart().getChartSurface());
        // A new size draws the chart again at that size.
        chartView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                chart().resubscribeChart();
            }
        });
        view.findViewById(R.id.cd_chart_type).setOnClickListener(v -> {
            chart().toggleChartType();
            showPeriods();
        });
        view.findViewById(R.id.cd_chart_pan).setOnClickListener(v -> chart().panBackward());
        showPeriods();
    }

    /**
     * A button for each period of the chart's current type.
     */
    private void showPeriods() {
        View view = getView();
        ChartKey key = chart().buildChartKey();
        ViewGroup periods = view == null ? null : view.findViewById(R.id.cd_chart_periods);
        if (periods == null || key == null) {
            return;
        }
        periods.removeAllViews();
        for (String period : chart().getTimeSeriesKeys(key)) {
            TextView button = new TextView(periods.getContext());
            button.setText(period);
            button.setPadding(16, 8, 16, 8);
            button.setOnClickListener(v -> chart().updateTimePeriod(period));
            periods.addView(button);
        }
    }

    /**
     * The chart let its view go when it stopped: the view shows it again.
     */
    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        ChartView chartView = chartView();
        if (chartView != null) {
            chartView.setController(chart().getChartSurface());
        }
    }

    @Override
    public void updateUiFromRecordImpl(Record record) {
    }

    @Override
    public String loggerName() {
        return "ContractDetailsChartFragment";
    }
}
