package atws.activity.config

import android.os.Bundle
import app.attrs.SubscriptionRegistrar
import atws.activity.base.ActivityLifecycleLogic
import atws.activity.base.AsyncActivity
import atws.activity.base.BaseActivity
import atws.shared.activity.base.BaseSubscription

/**
 *
 * This abstract class exposes some set of Android lifecycle callbacks which can be in fragment life.
 *
 * Important: The caller does not need to invoke any methods from Android lifecycle in {@link BaseCommonSettingFragment}
 * such as {@link #onResume()}, {@link #onStop()} etc..
 * Here are the requirements for usages of the class:
 * - Initialization of subscription must be done in {@link #onCreate(Bundle)} by calling {@link #getOrCreateSubscription()}
 * - {@link #getOrCreateSubscription()} should be used everywhere where access to subscription may be required.
 */
abstract class CommonSettingFragmentWithSubscription<T : BaseSubscription<*>> : BaseCommonSettingFragment() {
    private var subscription: T? = null
    private var subscriptionKey: BaseSubscription.SubscriptionContext? = null
    private var logic: ActivityLifecycleLogic? = null

    abstract fun createSubscription(subKey: BaseSubscription.SubscriptionContext): T

    private fun createActivitySubscriptionKey(): BaseSubscription.SubscriptionContext? {
        return if (activity is AsyncActivity)
            (activity as AsyncActivity).createSubscriptionKey()
        else null
    }

    private fun isActivityCreatedNotFinished(): Boolean {
        val states = (activity as? BaseActivity<*>)?.states()
        return states != null && states.isCreated && !states.isFinished
    }

    /**
     * Construct subscription key. Subscription key is based on
     * class name, key that was used for activity creation and the fragment creation counter.
     */
    private fun createSubscriptionKey(): BaseSubscription.SubscriptionContext {
        // The fragment's own arguments take priority; -1 means no counter was passed.
        val counter = arguments?.getInt("atws.intent.counter", -1) ?: -1

        val activity = activity
        if (activity == null) {
            // Only logged: the key is still built, without the activity's counter and activity
            // key.
            logger().err(
                IllegalStateException(
                    "MOBILEPLAT-8158: No activity for fragment key creation. Fragment: $this"
                )
            )
        }
        // The activity intent's counter is used only when the fragment has none.
        val counter0 = if (counter == -1 && activity != null)
            activity.intent.getIntExtra("atws.intent.counter", -1)
        else
            counter
        val className = javaClass.name
        return createSubscriptionKeyImpl(className, createActivitySubscriptionKey(), counter0)
    }

    open fun createSubscriptionKeyImpl(
        className: String,
        activityKey: BaseSubscription.SubscriptionContext?,
        i: Int
    ): BaseSubscription.SubscriptionContext {
        // With no counter anywhere, the request id is Int.MAX_VALUE. All such fragments of one
        // class under the same activity key get the same id.
        val req_id_without_counter = Int.MAX_VALUE
        return BaseSubscription.SubscriptionContext(
            className, activityKey,
            if (i == -1) req_id_without_counter else i, BaseSubscription.ProcessPriority.NORMAL
        )
    }

    @Suppress("UNCHECKED_CAST")
    fun getOrCreateSubscription(): T {
        // The cached instance wins, so the tracker is searched at most until one is found or
        // created.
        subscription?.let {
            return it
        }

        // A subscription already registered under the same key is reused before a new one is
        // created.
        var res = locateSubscription()
        if (res == null) {
            res = createSubscription(subscriptionKey())
        }
        // The cast is unchecked. A subscription of another type under this key fails only where it
        // is used as T.
        val result = res as T
        subscription = result
        return result
    }

    /**
     * Null until getOrCreateSubscription has run; unlike it, this never creates one.
     */
    override fun getSubscription(): BaseSubscription<*>? {
        return subscription
    }

    /**
     * Searches for subscription by unique subscription key that consists of:
     * 1. class name
     * 2. key of activity, on which this subscription used
     * 3. unique count of the fragment creation.
     */
    override fun locateSubscription(): BaseSubscription<*>? {
        return SubscriptionRegistrar.get(subscriptionKey())
    }

    private fun subscriptionKey(): BaseSubscription.SubscriptionContext {
        // Built once and cached, so arguments and intent are read only on the first call.
        if (subscriptionKey == null) {
            subscriptionKey = createSubscriptionKey()
        }
        return subscriptionKey!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a created, unfinished BaseActivity there is no logic, and every lifecycle hook
        // below does nothing.
        if (isActivityCreatedNotFinished()) {
            logic = ActivityLifecycleLogic(this)
        }
        // The subscription must exist from onCreate on, as the class contract requires.
        getOrCreateSubscription()
    }

    override fun onResume() {
        super.onResume()
        logic?.resume()
    }

    override fun onStop() {
        logic?.stop()
        super.onStop()
    }

    override fun onPause() {
        logic?.pause()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        logic?.saveInstanceState()
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        logic?.destroy()
        super.onDestroy()
    }

    override fun onDetach() {
        logic?.detach()
        super.onDetach()
    }
}
