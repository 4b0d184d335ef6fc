package posttrade

import android.app.Activity
import android.content.Context
import atws.activity.base.BaseActivity
import atws.shared.activity.base.BaseSubscription

/**
 * The host of the post-trade experience (a screen or a sheet): its activity, the subscription it
 * already holds, and its closing.
 */
interface ContextProvider {
    fun activity(): BaseActivity<*>

    fun context(): Context = activity()

    /**
     * The host's subscription of the post-trade experience; null when the part makes its own.
     */
    fun locateSubscription(): BaseSubscription<out Activity>? = null

    fun onDismiss()
}
