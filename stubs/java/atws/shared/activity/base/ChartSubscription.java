package atws.shared.activity.base;

import android.app.Activity;

import atws.shared.chart.ChartView;

import contract.Conid;

import control.Record;

/**
 * TEMPORARY stand-in, not the project's chart: the first-commit
 * src/main/java/atws/shared/activity/base/ChartSubscription.java is being brought into the build
 * by the chart job. Only the constructor that ImpactContractDetailsSubscription calls; delete this
 * file when that one joins.
 */
public class ChartSubscription<T extends Activity> extends ChartSubscriptionBase<T, Conid, Record> {
    public ChartSubscription(Object host, boolean fullScreen, ChartView.Mode mode) {
    }
}
