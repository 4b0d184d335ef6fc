package atws.activity.contractdetails2

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on, but not the clicks that follow it within a second; the view is enabled again
 * after that second.
 */
class GuardedClickListener(private val listener: View.OnClickListener) : View.OnClickListener {
    private var lastClick = 0L

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < GUARD_MS) {
            return
        }
        lastClick = now
        listener.onClick(view)
        view.postDelayed({ view.isEnabled = true }, GUARD_MS)
    }

    companion object {
        const val GUARD_MS = 1000L
    }
}
