package atws.shared.activity.base

import android.app.Activity
import androidx.fragment.app.Fragment
import atws.activity.base.ActivityDelegate

/**
 * The subscription of a screen part (a sheet or a fragment): it resumes while its part shows and
 * pauses when it hides, and knows the part bound to it.
 */
abstract class BaseFragmentSubscription<T : Activity>(context: BaseSubscription.SubscriptionContext) : BaseSubscription<T>(context) {

    open fun onResume() {}

    open fun onPause() {}

    open fun onFragmentAttached(fragment: ActivityDelegate<*>) {}

    override fun onSubscribe() = onResume()

    override fun onUnsubscribe() = onPause()

    override fun bindFragment(delegate: ActivityDelegate<*>) {
        super.bindFragment(delegate)
        onFragmentAttached(delegate)
    }

    /**
     * The sheet bound to this subscription; null while none shows.
     */
    open fun getBottomSheetFragment(): Fragment? = getBoundFragment()?.fragment
}
