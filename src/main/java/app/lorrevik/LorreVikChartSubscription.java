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

    public LorreVikChartSubscription(LorreVikSubscription owner) {
        super(owner, false, ChartView.Mode.impactApp);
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
