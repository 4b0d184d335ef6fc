/*
 * Adapts ScannerResults to a ListView, with one list item per result row, laid out from the given
 * layout and filled through the subclass's RowAdapter. Result changes reach the RowAdapter on the
 * UI thread, while expand and collapse refresh the list directly. Each bind resizes the column
 * cells by weight, and the Highlighter marks at most one row, compared by identity.
 */
package scannercore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

import atws.shared.app.BaseTwsPlatform;
import atws.shared.ui.table.CellHolder;
import atws.shared.ui.table.Column;
import atws.shared.ui.table.QuoteRowHolder;
import atws.shared.ui.table.RowAdapter;
import atws.shared.ui.table.RowFilter;
import cells.CellData;
import contract.Conid;
import quote.QuoteData;
import scanresult.ScannerRow;

/**
 * The list adapter of a scanner's results: a row each, its cells sized by the columns, one row
 * highlighted and any expanded.
 */
public abstract class BaseScannerAdapter extends BaseAdapter {
    private final Activity m_activity;
    private final ScannerResults m_results;
    private final int m_rowLayoutId;
    private final Column[] m_columns;
    private final Highlighter m_highlighter = new Highlighter();
    private final RowAdapter<CellData, Conid, QuoteData> m_rowAdapter;

    public BaseScannerAdapter(Activity activity, ScannerResults results, int rowLayoutId, Column... columns) {
        m_activity = activity;
        m_results = results;
        m_rowLayoutId = rowLayoutId;
        m_columns = columns;
        // createRowAdapter runs inside this constructor, before a subclass's own fields are
        // initialised.
        m_rowAdapter = createRowAdapter();
        // The listener is set only once m_rowAdapter exists, because the callback uses it, and
        // onChanged is posted so that it runs on the UI thread.
        results.setListener(() -> BaseTwsPlatform.runOnUiThread(m_rowAdapter::onChanged));
    }

    public abstract RowAdapter<CellData, Conid, QuoteData> createRowAdapter();

    public ScannerResults scannerResults() {
        return m_results;
    }

    public Highlighter highlighter() {
        return m_highlighter;
    }

    public List<CellData> rows() {
        return m_results.rows();
    }

    /**
     * The position of the first row the filter accepts, -1 when none does.
     */
    public int indexOf(RowFilter<CellData> filter) {
        List<CellData> rows = rows();
        // A linear scan in list order; for example, with rows A, B, C and a filter accepting B and
        // C, the result is 1.
        for (int i = 0; i < rows.size(); i++) {
            if (filter.accept(rows.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public void notifyChange() {
        notifyDataSetChanged();
    }

    public void select(int position) {
        m_rowAdapter.onRowSelected(position, rows());
    }

    public void collapseAll() {
        // Every row must be a ScannerRow, because any other CellData makes this cast throw
        // ClassCastException.
        for (CellData row : rows()) {
            ((ScannerRow) row).setExpanded(false);
        }
        notifyDataSetChanged();
    }

    public void expand(int position) {
        ((ScannerRow) rows().get(position)).setExpanded(true);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows().size();
    }

    @Override
    public Object getItem(int position) {
        return rows().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so the steps below must reset all that an earlier
        // row set on it.
        View view = convertView != null ? convertView : m_activity.getLayoutInflater().inflate(m_rowLayoutId, parent, false);
        for (Column column : m_columns) {
            if (column != null) {
                View cell = view.findViewById(column.getCellViewId());
                // Width 0 with a weight shares the row's width by column.getWidth(); for example,
                // weights 2 and 1 give two thirds and one third.
                cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, column.getWidth()));
            }
        }
        ScannerRow row = (ScannerRow) getItem(position);
        // The holder must be a QuoteRowHolder. It gets the row's expanded and highlighted state on
        // every bind.
        CellHolder holder = m_rowAdapter.createRowHolder(view, row);
        ((QuoteRowHolder) holder).update(row.record(), row.isExpanded(), m_highlighter.isHighlighted(row));
        return view;
    }

    /**
     * Keeps the highlighted row.
     */
    public static class Highlighter {
        private CellData m_row;

        public void init(List<CellData> rows) {
            m_row = null;
        }

        /**
         * Highlights the row whose symbol is the text, in any case.
         */
        public void highlight(String text, List<CellData> rows) {
            // The loop does not stop at a match, so the last matching row wins. With no match, the
            // earlier highlight stays; a null symbol never matches.
            for (CellData row : rows) {
                if (text.equalsIgnoreCase(row.symbol())) {
                    m_row = row;
                }
            }
        }

        public void highlightAt(int position, List<CellData> rows) {
            m_row = rows.get(position);
        }

        public boolean isHighlighted(CellData row) {
            // This is an identity check, so an equal row that is a different object is not
            // highlighted.
            return row == m_row;
        }
    }
}
