package atws.activity.navmenu

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Shows the bottom menu's hint above the menu for a while.
 */
object NavHintHelper {
    private const val HINT_DURATION_MS = 5000L

    fun showHint(bottomNavContainer: ViewGroup, hintView: TextView?) {
        hintView ?: return
        hintView.visibility = View.VISIBLE
        bottomNavContainer.postDelayed({ hintView.visibility = View.GONE }, HINT_DURATION_MS)
    }
}
