package atws.shared.ui.table;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import atws.shared.activity.base.DataSource;

/**
 * The row side of a table: the holders of its row types, the rows' filter and their data.
 */
public abstract class TableAdapter<R, K, D> {
    public CellHolder createHolder(View parent, R row) {
        return null;
    }

    public CellHolder createHolderForType(View parent, int rowType) {
        return null;
    }

    public void onRowClick(R row) {
    }

    /**
     * @return whether the rows changed.
     */
    public boolean updateRows(int startPosition, List<R> rows) {
        return !rows.isEmpty();
    }

    /**
     * The text the rows are filtered by; these tables show all rows.
     */
    public String getFilter() {
        return "";
    }

    public abstract DataSource<K, D> getDataSource();

    public void onDataChanged() {
    }

    public interface OnRowClickListener {
        void onRowClick(int position, RecyclerView.Adapter adapter);
    }
}
