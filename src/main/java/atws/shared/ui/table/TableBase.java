package atws.shared.ui.table;

import android.os.Handler;
import android.os.Looper;

import utils.LoggerFactory;

/**
 * The model side of a table. The adapter that shows it is attached with setTableModel while the
 * table is bound, and the model's tasks for the view wait until then.
 */
public abstract class TableBase<T> implements TableModel<T> {
    private final BaseTableAdapter<T> m_adapter;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private TableModel<T> m_tableModel;
    private LoggerFactory m_logger;

    public TableBase(BaseTableAdapter<T> adapter) {
        m_adapter = adapter;
    }

    public void setTableModel(TableModel<T> model) {
        m_tableModel = model;
    }

    public TableModel<T> getTableModel() {
        return m_tableModel;
    }

    public void postRunnable(Runnable task) {
        m_handler.post(task);
    }

    public LoggerFactory getLogger() {
        if (m_logger == null) {
            m_logger = new LoggerFactory(getTableName());
        }
        return m_logger;
    }

    public String getTableName() {
        return getClass().getSimpleName();
    }

    /**
     * The table shows: its data starts.
     */
    public void onInit() {
        onShow();
    }

    public void onShow() {
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public abstract void runWhenReady(Runnable task);
}
