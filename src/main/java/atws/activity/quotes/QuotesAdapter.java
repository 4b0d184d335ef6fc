/*
 * Holds its own copy of the quotes as rows. Each row is a horizontal LinearLayout with one cell
 * per column, inflated from the column's cell layout and weighted by the column's width, so the
 * cells share the row. Each column also makes a cell holder, and binding a row hands the quote to
 * every holder. The header is built the same way, so header cells line up with row cells.
 */
package atws.activity.quotes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import atws.shared.ui.table.CellHolder;
import atws.shared.ui.table.TableColumn;
import quotedata.Quote;

/**
 * The table of a quote page: a row per quote, a cell per column in the column's cell layout, its
 * width the column's share. A delayed row shows dimmed.
 */
public class QuotesAdapter extends RecyclerView.Adapter<QuotesAdapter.RowHolder> implements quotesdata.IQuotesAdapter {
    private final List<TableColumn> m_columns;
    /**
     * setRows copies into this list, so later changes to the caller's list do not show until
     * setRows is called again; rows() hands out this same list.
     */
    private final List<Quote> m_rows = new ArrayList<>();

    public QuotesAdapter(List<TableColumn> columns) {
        m_columns = columns;
    }

    public void setRows(List<Quote> rows) {
        m_rows.clear();
        m_rows.addAll(rows);
        notifyDataSetChanged();
    }

    public List<Quote> rows() {
        return m_rows;
    }

    /**
     * The header cells, each titled by its column.
     */
    public void bindHeader(LinearLayout header) {
        header.removeAllViews();
        for (TableColumn column : m_columns) {
            View cell = LayoutInflater.from(header.getContext()).inflate(column.headerLayout(), header, false);
            // Width 0 with a weight lets LinearLayout divide the space by weight; for example,
            // columns of width 2 and 1 get two thirds and one third.
            header.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, column.width()));
            column.applyToView((TextView) cell);
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        List<CellHolder> cells = new ArrayList<>();
        for (TableColumn column : m_columns) {
            // Inflated against the row without attaching, then added with the weighted params so
            // the cell's width follows its column.
            View cell = LayoutInflater.from(parent.getContext()).inflate(column.cellLayout(), row, false);
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, column.width()));
            cells.add(column.createCellHolder(cell));
        }
        return new RowHolder(row, cells);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RowHolder holder, int position) {
        Quote quote = m_rows.get(position);
        for (CellHolder cell : holder.m_cells) {
            cell.bind(quote);
        }
        // A delayed quote's row is drawn at half opacity; the other rows are fully opaque.
        holder.itemView.setAlpha(quote.isDelayed() ? 0.5f : 1f);
        // If the view's context is not an Activity, for example a wrapped context, the launcher
        // gets null as its activity.
        holder.itemView.setOnClickListener(v -> atws.shared.util.ContractDetailsLauncher.open(v.getContext() instanceof android.app.Activity ? (android.app.Activity) v.getContext() : null, quote));
    }

    @Override
    public int getItemCount() {
        return m_rows.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final List<CellHolder> m_cells;

        RowHolder(View view, List<CellHolder> cells) {
            super(view);
            m_cells = cells;
        }
    }
}
