package launchpad

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import atws.app.R

/**
 * The space between the recent items of a row: a margin on each side of every item.
 */
class RecentItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val margin = parent.resources.getDimensionPixelSize(R.dimen.trade_launchpad_recent_item_margin)
        outRect.set(margin, 0, margin, 0)
    }
}
