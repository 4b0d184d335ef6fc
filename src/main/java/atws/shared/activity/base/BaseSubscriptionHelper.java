package atws.shared.activity.base;

import android.app.Activity;

import atws.shared.chart.ChartController;

/**
 * A part of a screen's subscription that works for one record (R) of a key (K), e.g. its chart:
 * the controller of what the chart draws.
 */
public abstract class BaseSubscriptionHelper<T extends Activity, K, R> {
    private final ChartController m_chart = new ChartController();

    public ChartController chart() {
        return m_chart;
    }
}
