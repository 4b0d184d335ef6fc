package app.lorrevik;

import atws.activity.orders.LorreVikActivity;
import atws.shared.activity.base.ChartActivity;
import atws.shared.activity.base.ChartSubscription;
import atws.shared.chart.ChartView;
import control.Record;
import control.RecordRow;

/**
 * The chart of the exit strategy's screen, bound to the record of its contract.
 */
public class LorreVikChartSubscription extends ChartSubscription<LorreVikActivity> implements ChartActivity {
    private final LorreVikSubscription m_owner;
    private Record m_record;

    /**
     * The exit strategy's screen hosts no drawn chart (its prices and probabilities show as text),
     * so the chart has no host; its controller holds what it would draw.
     */
    public LorreVikChartSubscription(LorreVikSubscription owner) {
        super(null, false, ChartView.Mode.lorreVik);
        m_owner = owner;
    }

    @Override
    public void bindRecord(Object rowId, RecordRow record) {
        m_record = (Record) record;
    }

    public Record record() {
        return m_record;
    }
}
