package atws.impact.contractdetails3.sections;

import android.app.Activity;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartHost;
import atws.shared.activity.base.ChartSubscription;
import atws.shared.activity.base.ChartSubscriptionBase;
import atws.shared.chart.ChartView;

import contract.Conid;

import control.Record;

/**
 * The contract details' chart: the ChartSubscription of the contract's record, with the account's
 * working orders for it, in the impact app's mode.
 */
public class ContractDetailsChartSubscription extends ChartHost<Activity> {
    private final Record m_record;

    public ContractDetailsChartSubscription(BaseSubscription.SubscriptionContext key, Record record) {
        super(key);
        m_record = record;
    }

    @Override
    public Record getRecord() {
        return m_record;
    }

    @Override
    public ChartSubscriptionBase<Activity, Conid, Record> createChartSubscription() {
        return new ChartSubscription<>(this, false, ChartView.Mode.impactApp);
    }

    public ChartSubscription<Activity> chart() {
        return (ChartSubscription<Activity>) chartSubscription();
    }

    @Override
    public String loggerName() {
        return "ContractDetailsChartSubscription";
    }
}
