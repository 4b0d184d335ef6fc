/*
 * Keeps buttons in a map sorted by integer key and shows one button per RecyclerView item, in
 * ascending key order. setButton adds, replaces or removes (null) a button; on a real change it
 * rebuilds the shown snapshot and refreshes the whole list.
 */
package atws.activity.contractdetails

import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import java.util.TreeMap

/**
 * The position's action buttons in a row, by their keys' order; a key without a button is not shown.
 */
class ButtonsAdapter : RecyclerView.Adapter<ButtonsAdapter.Holder>() {
    private val buttons = TreeMap<Int, Button>()
    private var shown: List<Button> = emptyList()

    fun setButton(key: Int, button: Button?) {
        val old = if (button == null) buttons.remove(key) else buttons.put(key, button)
        // put and remove return the previous button, so putting the same button again, or removing
        // an absent key, changes nothing and skips the refresh.
        if (old !== button) {
            shown = buttons.values.toList()
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(FrameLayout(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A view can have only one parent, so the button is detached from the frame that last held
        // it before this frame takes it.
        val button = shown[position]
        (button.parent as? ViewGroup)?.removeView(button)
        holder.frame.removeAllViews()
        holder.frame.addView(button)
    }

    class Holder(val frame: FrameLayout) : RecyclerView.ViewHolder(frame)
}
