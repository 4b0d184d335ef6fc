/*
 * Shows a list of rows in a RecyclerView. Each row view gets one equally wide TextView cell per
 * column of the context's column layout, plus an optional row holder from a TableAdapter that is
 * created on first use. setRows copies the model's rows in, passes them to that TableAdapter and
 * redraws unless the Updater was stopped. onBindViewHolder then binds each column's cell holder
 * and the row holder to the row. A tap on a row goes to onRowClick, and a tap on a header title
 * goes through sortBy, which picks the direction and records the result in the SortController.
 */
package atws.shared.ui.table;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import atws.shared.app.BaseTwsPlatform;
import model.TableRow;
import portfoliotable.PortfolioControl;
import tablesupport.TableLayoutHelper;

/**
 * A table on a RecyclerView: one row view per row, with a cell per column of the table's layout.
 * Its model makes the rows and hands them over with setRows.
 */
public abstract class BaseTableAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TableModel<T>, TableHost {
    protected final LayoutInflater inflater;
    public final SortController sortController = new SortController();
    private final TableContext m_tableContext;
    private final BaseTableModel m_model;
    /**
     * The adapter's own copy of the rows; every position in the RecyclerView callbacks indexes
     * into it.
     */
    private final List<T> m_rows = new ArrayList<>();
    private final Updater m_updater = new Updater();
    /**
     * Created on first use by tableAdapter(); it stays null while createAdapter returns null, so
     * every use of it is guarded.
     */
    private TableAdapter<T, ?, ?> m_adapter;
    private boolean m_active = true;
    private TextView m_loadingText;

    public BaseTableAdapter(TableContext tableContext, BaseTableModel model, int rowLayoutId, int secondLayoutId, int headerLayoutId, CellsGroup<T> cellsGroup) {
        m_tableContext = tableContext;
        inflater = LayoutInflater.from(tableContext.activity());
        // A null model is replaced by createModel(this), which runs inside this constructor, so an
        // override runs before the subclass's own fields are initialised. The base createModel
        // returns null, which leaves the table with no model.
        m_model = model != null ? model : (BaseTableModel) createModel(this);
    }

    public TableContext getTableContext() {
        return m_tableContext;
    }

    public BaseTableModel getTableModel() {
        return m_model;
    }

    public BaseTableModel getModel() {
        return m_model;
    }

    public TableBase getTable() {
        // Null when the model is not a TableBase, and also when there is no model.
        return m_model instanceof TableBase ? (TableBase) m_model : null;
    }

    public PortfolioControl portfolioController() {
        // The cast is unchecked, so callers need a model that implements PortfolioControl.
        return (PortfolioControl) m_model;
    }

    public Activity activity() {
        return m_tableContext.activity();
    }

    public ColumnLayout getColumns() {
        return m_tableContext.getColumnLayout();
    }

    public TableModel createModel(TableHost host) {
        return null;
    }

    public TableAdapter<T, ?, ?> createAdapter() {
        return null;
    }

    private TableAdapter<T, ?, ?> tableAdapter() {
        // createAdapter is asked only while no adapter is held, so a null result means it is asked
        // again on the next call.
        if (m_adapter == null) {
            m_adapter = createAdapter();
        }
        return m_adapter;
    }

    public TableLayoutHelper<T> createTableHelper(Context context) {
        return new TableLayoutHelper<>(context, this, false);
    }

    /**
     * Shows the model's rows; the loading text hides.
     */
    public void setRows(List<T> rows) {
        // The rows are copied, so later changes to the caller's list do not reach the table; an
        // empty list clears it.
        m_rows.clear();
        m_rows.addAll(rows);
        // m_rows is filled before the TableAdapter update and the redraw, so both of them see the
        // new rows.
        if (tableAdapter() != null) {
            tableAdapter().updateRows(0, m_rows);
        }
        if (m_loadingText != null) {
            m_loadingText.setVisibility(View.GONE);
        }
        notifyChange();
    }

    public List<T> getRows() {
        return m_rows;
    }

    public T getRow(int position) {
        return m_rows.get(position);
    }

    /**
     * Draws the rows again, unless the updates were stopped.
     */
    public void notifyChange() {
        // After Updater.stop this never redraws again, because nothing in this class sets
        // m_running back to true.
        if (m_updater.m_running) {
            notifyDataSetChanged();
        }
    }

    public void refresh() {
        notifyChange();
    }

    public boolean isActive() {
        return m_active;
    }

    public void setActive(boolean active) {
        m_active = active;
    }

    public Updater getUpdater() {
        return m_updater;
    }

    public void runInUiThread(Runnable task) {
        BaseTwsPlatform.runOnUiThread(task);
    }

    public void setLoadingText(TextView loadingText) {
        m_loadingText = loadingText;
    }

    /**
     * The saved sort becomes the table's.
     */
    public void applySortSettings() {
        restoreSorting();
    }

    public void restoreSorting() {
    }

    /**
     * A tap on the column's title sorts by it, the other way round when the table is sorted by it
     * ascending already.
     */
    public void sortBy(Column column) {
        // The result is ascending unless the column is already the sort column in ascending order.
        // With A sorted ascending, a tap on A gives descending and a tap on B gives ascending; a
        // tap on A while it is sorted descending gives ascending again.
        boolean ascending = column != sortController.m_column || !sortController.m_ascending;
        // The SortController changes only when onSort reports that it sorted. The base onSort
        // returns false, so a subclass must override it before taps change the recorded sort.
        if (onSort(column, ascending, false, true)) {
            sortController.setSortColumn(column, ascending, false);
        }
    }

    /**
     * @return whether the table sorted by the column.
     */
    public boolean onSort(Column column, Boolean sortDirection, boolean respectMultiColumnSetting, boolean isPortfolioActivityStarted) {
        return false;
    }

    public void onRowClick(T row) {
    }

    public void selectRow(T row) {
        onRowClick(row);
    }

    public void toggleExpanded(int position) {
        // This only rebinds the row at the position; nothing here tracks whether the row is
        // expanded.
        notifyItemChanged(position);
    }

    public void updateExpandedRow(ExpandedRowData data) {
    }

    public int getScrollableViewId() {
        return 0;
    }

    public int getFixedRowLayout() {
        return 0;
    }

    public int getScrollableRowLayout() {
        return 0;
    }

    public int getStartPadding() {
        return 0;
    }

    public int getEndPadding() {
        return 0;
    }

    public Integer getFooterViewType(int headerType, int viewType, int position) {
        return null;
    }

    public boolean isFooterPosition(int position) {
        return false;
    }

    public int getRowViewType(T row) {
        return 0;
    }

    public TableRenderer<T> getRenderer(int rowType) {
        return TableRenderers.renderer(true);
    }

    public CellsGroup<T> getCellsGroup(int viewType) {
        // The renderer also serves as the cells group, so overriding getRenderer changes the cells
        // that onCreateViewHolder builds.
        return getRenderer(viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the row at the position, so getRowViewType decides which cells
        // group and which holder that row gets.
        return getRowViewType(getRow(position));
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the row's hashCode, so two rows with the same hash code share an id. A
        // position past the end gives NO_ID.
        return position < m_rows.size() ? m_rows.get(position).hashCode() : RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        return m_rows.size();
    }

    public View inflateRow(int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }

    /**
     * A row of a cell per column.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same horizontal row of per-column cells; a row of another
        // layout is built by createLegacyRowHolder instead.
        FixedColumnRowLayout row = new FixedColumnRowLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        return createViewHolder(viewType, row, createCells(true, row, getCellsGroup(viewType), viewType));
    }

    public RowViewHolder createViewHolder(int viewType, View row, CellsHolder cells) {
        return new RowViewHolder(row, cells, null);
    }

    public CellsHolder createCells(boolean scrollable, View row, CellsGroup<T> cellsGroup, int viewType) {
        CellsHolder cells = new CellsHolder();
        View first = null;
        // One TextView per column, in the layout's order, which is also the order in which
        // onBindViewHolder binds them.
        for (Object column : getColumns().columns()) {
            TextView cell = new TextView(row.getContext());
            cell.setId(((Column) column).getCellViewId());
            // A width of 0 with weight 1 splits the row equally: four columns in a 400 px row get
            // 100 px each, whatever each column's own width.
            cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ((ViewGroup) row).addView(cell);
            // Each column makes its own holder for its cell, and the holder is tagged with the
            // view type.
            CellHolder holder = ((Column) column).createCellHolder(cell);
            holder.setRowType(viewType);
            cells.m_holders.add(holder);
            first = first == null ? cell : first;
        }
        // The row holder is built on the first cell, and only when there is at least one column
        // and a TableAdapter.
        if (first != null && tableAdapter() != null) {
            cells.m_rowHolder = tableAdapter().createHolderForType(first, viewType);
        }
        return cells;
    }

    public CellsHolder wrapCells(View row, CellsHolder cells, boolean isWebApp) {
        return cells;
    }

    /**
     * A row of another layout, bound by the row type's holder.
     */
    public RecyclerView.ViewHolder createLegacyRowHolder(ViewGroup parent, int viewType, int layoutId) {
        View row = inflateRow(layoutId, parent);
        CellsHolder cells = new CellsHolder();
        // This row has no per-column cells, so binding it reaches only the row holder, and only if
        // the TableAdapter made one.
        cells.m_rowHolder = tableAdapter() == null ? null : tableAdapter().createHolderForType(row, viewType);
        if (cells.m_rowHolder != null) {
            cells.m_rowHolder.setRowType(viewType);
        }
        return new RowViewHolder(row, cells, null);
    }

    /**
     * The given row view, with a cell per column of the renderer.
     */
    public RecyclerView.ViewHolder createRowHolder(View row, TableRenderer<T> renderer, int viewType) {
        return createViewHolder(viewType, row, createCells(true, row, renderer, viewType));
    }

    /**
     * The header row of the layout, with the columns' titles.
     */
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType, int layoutId, boolean isWebApp, String faqKey, int faqId) {
        return createHeaderHolder(inflateRow(layoutId, parent), getColumns(), viewType);
    }

    public HeaderHolder createHeaderHolder(View view, ColumnLayout<T> columns, int positionsType) {
        return new HeaderHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders and any other holder types are skipped, as is a position past the end of
        // the rows.
        if (holder instanceof BaseTableAdapter.RowViewHolder && position < m_rows.size()) {
            T row = m_rows.get(position);
            CellsHolder cells = ((BaseTableAdapter<T>.RowViewHolder) holder).m_cells;
            for (CellHolder cell : cells.m_holders) {
                // Each row is cast to TableRow, so T must be a TableRow type for binding to work.
                cell.bind((TableRow) row);
            }
            if (cells.m_rowHolder != null) {
                cells.m_rowHolder.bind((TableRow) row);
            }
            // The position is read when the tap happens, not when the row was bound, so a row that
            // moved since binding reports where it is now; the value may be NO_POSITION.
            holder.itemView.setOnClickListener(v -> onRowViewClick(holder.getAdapterPosition()));
        }
    }

    private void onRowViewClick(int position) {
        RecyclerView recyclerView = m_recyclerView;
        // A OneWayScrollPaceableRecyclerView gets the raw position itself. Otherwise only a
        // position inside the rows reaches onRowClick, which drops NO_POSITION (-1).
        if (recyclerView instanceof OneWayScrollPaceableRecyclerView) {
            ((OneWayScrollPaceableRecyclerView) recyclerView).onRowClick(position);
        } else if (position >= 0 && position < m_rows.size()) {
            onRowClick(m_rows.get(position));
        }
    }

    /**
     * Set when the adapter is attached; while it is null, taps take the plain onRowClick path.
     */
    private RecyclerView m_recyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        m_recyclerView = recyclerView;
    }

    /**
     * The cells of a row view.
     */
    public class CellsHolder {
        /**
         * One holder per column, in column order; the list stays empty for a legacy row.
         */
        final List<CellHolder> m_holders = new ArrayList<>();
        /**
         * The holder for the whole row from the TableAdapter, or null.
         */
        CellHolder m_rowHolder;
    }

    public class RowViewHolder extends RecyclerView.ViewHolder {
        final CellsHolder m_cells;

        public RowViewHolder(View view, CellsHolder cells, Object tag) {
            super(view);
            m_cells = cells;
        }
    }

    /**
     * The columns' titles, each a cell wide; a tap on one sorts by its column.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View view) {
            super(view);
            // Each title gets the same weight as the row cells, so the titles line up with the
            // cells below; the view must be a ViewGroup.
            for (Object column : getColumns().columns()) {
                TextView title = new TextView(view.getContext());
                title.setText(((Column) column).getHeaderText());
                title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                // Each tap reads the sort state again in sortBy, so repeated taps on one column
                // alternate the direction once onSort accepts them.
                title.setOnClickListener(v -> sortBy((Column) column));
                ((ViewGroup) view).addView(title);
            }
        }
    }

    /**
     * The table's header that pulls down to sort.
     */
    public class PullDownHeaderHolder extends HeaderHolder {
        public PullDownHeaderHolder(View view, ColumnLayout<T> columns, int positionsType) {
            super(view);
        }

        public String sortLabel() {
            return "";
        }

        public void onSortSelected(int sortType) {
        }

        public void onSortReset() {
        }

        public boolean isRefreshed() {
            return false;
        }
    }

    /**
     * The column the table is sorted by.
     */
    public static class SortController {
        private Column m_column;
        private boolean m_ascending;
        /**
         * True from setSortColumn until finishSorting is called.
         */
        private boolean m_sorting;

        public void setSortColumn(Column column, boolean ascending, boolean multiColumn) {
            m_column = column;
            m_ascending = ascending;
            m_sorting = true;
        }

        public void finishSorting() {
            m_sorting = false;
        }
    }

    /**
     * Updates the rows' cells while the table shows.
     */
    public static class Updater {
        /**
         * Starts true; stop clears it for good, and from then on notifyChange no longer redraws.
         */
        private boolean m_running = true;

        public void stop() {
            m_running = false;
        }

    }
}
