package atws.shared.activity.base;

import android.app.Activity;

import atws.activity.base.ActivityDelegate;

/**
 * A chart's subscription inside a screen's subscription (its host): the chart of a subject (S) and
 * its record (R), bound to the host's screen while it shows.
 */
public abstract class ChartSubscriptionBase<T extends Activity, S, R> extends BaseSubscriptionHelper<T, S, R> {
    private S m_subject;
    private R m_record;

    /**
     * The chart is of the subject, whose market data is the record.
     */
    public void bindRecord(S subject, R record) {
        m_subject = subject;
        m_record = record;
    }

    public S getSubject() {
        return m_subject;
    }

    public R getRecord() {
        return m_record;
    }

    public abstract void bind(T parent);

    public abstract void unbind(T parent);

    /**
     * The screen part that shows the chart is bound; a chart takes from it what it paints on.
     */
    public void bindDelegate(ActivityDelegate delegate) {
    }

    public void unbindDelegate(ActivityDelegate delegate) {
    }

    public abstract void subscribe();

    public abstract void unsubscribe(S subject);
}
