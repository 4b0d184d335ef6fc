/*
 * Shows a mixed list of TradePageCounterItem and separator objects in one RecyclerView. The view
 * type is the layout resource itself, so onCreateViewHolder inflates it directly into a plain
 * holder, and only counters are bound. DIFF tells counters apart by counter type and separators by
 * index, and rebinds a row when the old and new objects are unequal.
 */
package atws.activity.tradelaunchpad

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import atws.app.R

/**
 * The counters of the strip and the separators between them; a tap on a counter goes to the
 * listener.
 */
class TradePageCounterAdapter(private val listener: TradePageCounterListener) :
    ListAdapter<Any, RecyclerView.ViewHolder>(DIFF) {

    override fun getItemViewType(position: Int): Int =
        if (getItem(position) is TradePageCounterItem) R.layout.trade_page_counter_item else R.layout.trade_page_counter_separator

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Separators carry no data and get no listener, so binding stops here for them.
        val item = getItem(position) as? TradePageCounterItem ?: return
        holder.itemView.findViewById<TextView>(R.id.counter).text = item.counter
        val label = holder.itemView.findViewById<TextView>(R.id.label)
        label.text = item.label
        label.visibility = if (item.needIconLabel) View.VISIBLE else View.GONE
        // The listener gets the counter type, not the position, so it stays correct after the list
        // changes.
        holder.itemView.setOnClickListener { listener.onTradePageCounterClicked(item.counterType) }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Any>() {
            // Items of different kinds are never the same, so a counter replaced by a separator is
            // a removal and an insertion.
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
                oldItem is TradePageCounterItem && newItem is TradePageCounterItem && oldItem.counterType == newItem.counterType
                        || oldItem is TradePageCounterSeparator && newItem is TradePageCounterSeparator && oldItem.index == newItem.index

            // The items' own equals decides whether a row is rebound.
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
        }
    }
}
