/*
 * Shows the live order rows on a RecyclerView. reapplySort takes a fresh list from the model,
 * orders it with a sorter if the provider gives one, and redraws everything. Each row view holds
 * an order status cell in its tag, which binding reads, and a tap opens the row's order for
 * editing.
 */
package liveorders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import atws.activity.base.ActivityDelegate;
import atws.activity.portfolio.OrderStatusColumn;
import atws.shared.ui.table.CellHolder;
import sorting.RowSorter;
import sorting.RowSorterProvider;

/**
 * The live orders list: the model's rows, in the order of the adapter's sorter.
 */
public class LiveOrdersTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Supplies the activity both for making the sorter provider and for opening a tapped order.
     */
    private final ActivityDelegate<?> m_context;
    private final LiveOrdersTableModel m_model;
    private final int m_rowLayout;
    /**
     * Empty until the first reapplySort, so the list shows no rows before then.
     */
    private List<LiveOrderRow> m_rows = new ArrayList<>();
    private RowSorterProvider<LiveOrderRow> m_sorterProvider;

    public LiveOrdersTableAdapter(ActivityDelegate<?> context, LiveOrdersTableModel model, int rowLayout, int tableLayout) {
        m_context = context;
        m_model = model;
        m_rowLayout = rowLayout;
    }

    /**
     * With null here, reapplySort leaves rows in the model's own order, newest first.
     */
    public RowSorterProvider<LiveOrderRow> createSorterProvider(Context context) {
        return null;
    }

    public boolean autoSortEnabled() {
        return true;
    }

    /**
     * Takes the model's rows, sorted.
     */
    public void reapplySort() {
        // The provider is made lazily on the first sort and kept; while it stays null, each later
        // sort asks for one again.
        if (m_sorterProvider == null) {
            m_sorterProvider = createSorterProvider(m_context.getActivity());
        }
        List<LiveOrderRow> rows = m_model.rows();
        RowSorter<LiveOrderRow> sorter = m_sorterProvider == null ? null : m_sorterProvider.createSorter(rows);
        // Without a sorter, m_rows is the list the model just built, not a copy.
        m_rows = sorter == null ? rows : sorter.sort();
        // The whole list redraws; no per-row change is worked out.
        notifyDataSetChanged();
    }

    public List<LiveOrderRow> rows() {
        return m_rows;
    }

    /**
     * A row shows its order through the order status column's cell.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(m_rowLayout, parent, false);
        // Every row gets the order status column's cell whatever the row's kind, since
        // getItemViewType is not overridden.
        CellHolder cell = new OrderStatusColumn().createCellHolder(view);
        return new RecyclerView.ViewHolder(view) {
            {
                // The cell goes in the view's tag so onBindViewHolder finds it again on recycled
                // views; binding casts the tag back to CellHolder.
                view.setTag(cell);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveOrderRow row = m_rows.get(position);
        ((CellHolder) holder.itemView.getTag()).bind(row);
        // Set again on each bind because views are recycled; the lambda keeps the row bound at
        // this position.
        holder.itemView.setOnClickListener(v -> onRowClick(row));
    }

    /**
     * A tap on a working order opens it in the order entry.
     */
    public void onRowClick(LiveOrderRow row) {
        atws.activity.orders.OrderEditActivity.openOrder(m_context.getActivity(), row.getOrderData());
    }

    @Override
    public int getItemCount() {
        return m_rows.size();
    }

    /**
     * Makes the adapter's sorters.
     */
    public static class SorterProvider implements RowSorterProvider<LiveOrderRow> {
        private final LiveOrdersTableAdapter m_adapter;

        public SorterProvider(Context context, LiveOrdersTableAdapter adapter) {
            m_adapter = adapter;
        }

        @Override
        public RowSorter<LiveOrderRow> createSorter(List<LiveOrderRow> rows) {
            // Each call wraps the rows it is given in a new sorter; the adapter field is not used
            // in making it.
            return new RowSorter<>(rows);
        }
    }
}
