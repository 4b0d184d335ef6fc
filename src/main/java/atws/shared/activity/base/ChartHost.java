package atws.shared.activity.base;

import android.app.Activity;

import atws.activity.base.ActivityDelegate;
import contract.Conid;
import control.Record;
import y5.OrdersModel;

/**
 * A screen's subscription that shows a chart of its record: it makes the chart's subscription
 * (createChartSubscription) with the record and the account's working orders for it, and binds,
 * subscribes and unsubscribes it with itself.
 */
public abstract class ChartHost<T extends Activity> extends HostBase<T> {
    private ChartSubscriptionBase<T, Conid, Record> m_chart;

    public ChartHost(SubscriptionKey key) {
        super(key);
    }

    public abstract Record record();

    public abstract ChartSubscriptionBase<T, Conid, Record> createChartSubscription();

    /**
     * The chart's subscription, made on first use; null while there is no record.
     */
    public ChartSubscriptionBase<T, Conid, Record> chartSubscription() {
        Record record = record();
        if (m_chart == null && record != null) {
            Conid conid = new Conid(record.conidExch());
            m_chart = createChartSubscription();
            m_chart.bindRecord(conid, record);
            if (m_chart instanceof ChartSubscription) {
                ((ChartSubscription<?>) m_chart).bindOrdersModel(new OrdersModel(record.conidExch()));
            }
        }
        return m_chart;
    }

    /**
     * The studies' dialog of the host's screen closes; a screen with one overrides this.
     */
    public void hideStudyDialog() {
    }

    @Override
    public void bindFragment(ActivityDelegate delegate) {
        super.bindFragment(delegate);
        ChartSubscriptionBase<T, Conid, Record> chart = chartSubscription();
        if (chart != null) {
            chart.bindDelegate(delegate);
        }
    }

    @Override
    public void unbindFragment(ActivityDelegate delegate) {
        if (m_chart != null) {
            m_chart.unbindDelegate(delegate);
        }
        super.unbindFragment(delegate);
    }

    @Override
    public void onBind(T activity) {
        super.onBind(activity);
        ChartSubscriptionBase<T, Conid, Record> chart = chartSubscription();
        if (chart != null) {
            chart.bind(activity);
        }
    }

    @Override
    public void onUnbind(T activity) {
        if (m_chart != null) {
            m_chart.unbind(activity);
        }
        super.onUnbind(activity);
    }

    @Override
    protected void onSubscribe() {
        super.onSubscribe();
        ChartSubscriptionBase<T, Conid, Record> chart = chartSubscription();
        if (chart != null) {
            chart.subscribe();
        }
    }

    @Override
    protected void onUnsubscribe() {
        if (m_chart != null) {
            m_chart.unsubscribe(m_chart.getSubject());
        }
        super.onUnsubscribe();
    }
}
