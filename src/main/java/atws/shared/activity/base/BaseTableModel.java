package atws.shared.activity.base;

import android.app.Activity;

/**
 * The model of a table subscription's rows, by key.
 */
public abstract class BaseTableModel<A extends Activity, K, R> implements TableDataSource<K, R> {
    private final BaseTableSubscription<A, K, R> m_subscription;

    public BaseTableModel(BaseTableSubscription<A, K, R> subscription) {
        m_subscription = subscription;
    }
}
