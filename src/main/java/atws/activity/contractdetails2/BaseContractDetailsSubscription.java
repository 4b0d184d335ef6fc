package atws.activity.contractdetails2;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import atws.activity.base.ActivityDelegate;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartHost;

import control.AppContext;
import control.Record;

import records.RecordListenable;
import records.RecordListener;

/**
 * The subscription of a contract details screen: while subscribed, the contract's record streams
 * to the screen part that the attached delegate names (attachDelegate), and the chart of the record
 * (createChartSubscription) runs with it.
 */
public abstract class BaseContractDetailsSubscription<T extends Activity> extends ChartHost<T> {
    private final Record m_record;
    private final RecordListener m_listener = new RecordListener();
    private ActivityDelegate m_delegate;

    public BaseContractDetailsSubscription(BaseSubscription.SubscriptionContext ctx, Record record) {
        super(ctx);
        m_record = record;
    }

    /**
     * The contract's record.
     */
    public Record record() {
        return m_record;
    }

    /**
     * The record the subscription binds besides the contract's; the contract's by default.
     */
    public Record getRecord() {
        return m_record;
    }

    /**
     * The attached screen part, or null while none is.
     */
    public ActivityDelegate getDelegate() {
        return m_delegate;
    }

    @Override
    public void bindFragment(ActivityDelegate delegate) {
        super.bindFragment(delegate);
        onDelegateAttached(delegate);
    }

    @Override
    public void unbindFragment(ActivityDelegate delegate) {
        m_listener.setListenable(null);
        m_delegate = null;
        super.unbindFragment(delegate);
    }

    /**
     * A screen part is attached; one that shows no record gets none.
     */
    public void onDelegateAttached(ActivityDelegate delegate) {
        attachDelegate(delegate, null);
    }

    /**
     * The delegate is attached, and the contract's record streams to the listenable; it gets the
     * record's current values now.
     */
    public void attachDelegate(ActivityDelegate delegate, RecordListenable listenable) {
        m_delegate = delegate;
        m_listener.setListenable(listenable);
        if (listenable != null && m_record != null) {
            m_listener.update(m_record);
        }
    }

    /**
     * The contract's record and the bound one stream, in one request; then the chart.
     */
    @Override
    protected void onSubscribe() {
        if (m_record != null) {
            m_record.subscribe(m_listener, true);
        }
        AppContext.instance().requestRecords(records());
        super.onSubscribe();
    }

    @Override
    protected void onUnsubscribe() {
        if (m_record != null) {
            m_record.unsubscribe(m_listener, true);
        }
        AppContext.instance().requestRecords(records());
        super.onUnsubscribe();
    }

    private List<Record> records() {
        List<Record> records = new ArrayList<>();
        if (m_record != null) {
            records.add(m_record);
        }
        Record bound = getRecord();
        if (bound != null && bound != m_record) {
            records.add(bound);
        }
        return records;
    }
}
