package atws.shared.ui.component;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of items of type T in holders of type H: a tapped item becomes the selected one, its row
 * takes the selected colour and the others the plain one, and the listener hears which it was.
 */
public abstract class SelectableListAdapter<H extends SelectableListAdapter.SelectableViewHolder, T> extends RecyclerView.Adapter<H> {
    public interface ItemClickListener<T> {
        void onItemClick(SelectableListAdapter adapter, T item, View view);
    }

    private final int m_selectedColor;
    private final int m_plainColor;
    private int m_selectedPosition = RecyclerView.NO_POSITION;
    private ItemClickListener<T> m_listener;

    /**
     * @param selectedColor the background of the selected row; 0 leaves it transparent.
     * @param plainColor    the background of the other rows.
     */
    public SelectableListAdapter(int selectedColor, int plainColor) {
        m_selectedColor = selectedColor;
        m_plainColor = plainColor;
    }

    public abstract T getRecord(int position);

    /**
     * The item's position, or -1 when it is not in the list.
     */
    public abstract int getRecordPosition(T record);

    public void setItemClickListener(ItemClickListener<T> listener) {
        m_listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull H holder, int position) {
        holder.itemView.setBackgroundColor(position == m_selectedPosition ? m_selectedColor : m_plainColor);
    }

    void onItemClicked(int position, View view) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int previous = m_selectedPosition;
        m_selectedPosition = position;
        if (previous != RecyclerView.NO_POSITION) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
        if (m_listener != null) {
            m_listener.onItemClick(this, getRecord(position), view);
        }
    }

    public static class SelectableViewHolder extends RecyclerView.ViewHolder {
        public SelectableViewHolder(View view, SelectableListAdapter adapter) {
            super(view);
            view.setOnClickListener(v -> adapter.onItemClicked(getAdapterPosition(), v));
        }
    }
}
