package atws.shared.ui.table;

import android.view.View;

import java.util.List;

import atws.shared.activity.base.TableDataSource;

/**
 * Binds a list's rows of type C to their views, and keeps the row last selected.
 */
public abstract class RowAdapter<C, K, R> {
    private C m_selected;

    public abstract CellHolder createHolder(View view, int n);

    public abstract CellHolder createRowHolder(View view, C row);

    public abstract TableDataSource<K, R> dataSource();

    /**
     * The data changed: the list shows it anew.
     */
    public abstract void onChanged();

    /**
     * @return whether the row became the selected one.
     */
    public boolean onRowSelected(int row, List<C> data) {
        m_selected = data.get(row);
        return true;
    }

    public C selectedValue() {
        return m_selected;
    }
}
