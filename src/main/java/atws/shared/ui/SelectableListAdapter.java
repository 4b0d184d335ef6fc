/*
 * Lists items in a RecyclerView, each as one line of the platform's simple list row, with its text
 * from the subclass's itemText. Binding a row also sets its click handler, which hands the
 * adapter, the item and the tapped view to the listener. The item list is held as given, and its
 * size is the row count.
 */
package atws.shared.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of items, a line of text each, that tells its listener which one was tapped.
 */
public abstract class SelectableListAdapter<T> extends RecyclerView.Adapter<SelectableListAdapter.ItemHolder> {
    public interface ItemClickListener<T> {
        void onItemClick(SelectableListAdapter adapter, T item, View view);
    }

    private final List<T> m_items;
    private final Context m_context;
    private ItemClickListener<T> m_listener;

    protected SelectableListAdapter(List<T> items, Context context) {
        m_items = items;
        m_context = context;
    }

    protected abstract CharSequence itemText(T item);

    public void setItemClickListener(ItemClickListener<T> listener) {
        m_listener = listener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(m_context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // The item is taken when the row is bound, so a tap reports the item that was at this
        // position then.
        T item = m_items.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(itemText(item));
        holder.itemView.setOnClickListener(view -> {
            // The listener is read at tap time, so one set after binding still hears taps; with
            // none set, taps do nothing.
            if (m_listener != null) {
                m_listener.onItemClick(this, item, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return m_items.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
