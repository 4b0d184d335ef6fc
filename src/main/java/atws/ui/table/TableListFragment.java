package atws.ui.table;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.TableBase;

/**
 * A screen part that shows a table in a list. Its subscription binds the table while the screen
 * shows: the table's model then hands its rows to the list's adapter.
 */
public abstract class TableListFragment<T extends BaseSubscription<?>> extends BaseFragment<T> {

    public abstract BaseTableAdapter adapter();

    /**
     * Whether the table hears when market data becomes available.
     */
    public boolean needMarketDataAvailabilityUpdates() {
        return false;
    }

    public void showDataAvailabilityDialog(String html, wb.DataAvailability availability) {
    }

    public int listId() {
        return 0;
    }

    public RecyclerView getRecyclerView() {
        return (RecyclerView) findViewById(listId());
    }

    public Activity activity() {
        return getActivity();
    }

    /**
     * The table's model shows its rows in this screen's list.
     */
    @SuppressWarnings("unchecked")
    public void bindTable() {
        BaseTableAdapter adapter = adapter();
        TableBase table = adapter == null ? null : adapter.getTable();
        if (table != null) {
            table.setTableModel(adapter);
            table.onShow();
        }
    }

    public void unbindTable() {
        BaseTableAdapter adapter = adapter();
        TableBase table = adapter == null ? null : adapter.getTable();
        if (table != null) {
            table.setTableModel(null);
        }
    }

    public void scrollTo(int position) {
        RecyclerView list = getRecyclerView();
        if (list != null) {
            list.scrollToPosition(position);
        }
    }
}
