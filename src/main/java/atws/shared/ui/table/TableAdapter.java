package atws.shared.ui.table;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import atws.shared.activity.base.DataSource;

/**
 * The row side of a table: the holders of its row types, the rows' filter and their data.
 */
public abstract class TableAdapter<R, K, D> {
    private String m_filter = "";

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

    public String getFilter() {
        return m_filter;
    }

    public void setFilter(String filter) {
        m_filter = filter;
    }

    public abstract DataSource<K, D> getDataSource();

    public void onDataChanged() {
    }

    public interface OnRowClickListener {
        void onRowClick(int position, RecyclerView.Adapter adapter);
    }
}
