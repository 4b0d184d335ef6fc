/*
 * Shows post-trade order status as a bottom sheet that owns, or adopts from a parent, an
 * ImpactPostTradeExperienceSubscription keyed by the swap target and source arguments. Any
 * ImpactPostTradeExperienceFragment attached as a child gets this sheet as its provider and the
 * same arguments, and dialog requests are passed on to child delegates. On dismissal, if the host
 * activity is still alive, the order-submit counter is bumped and either the complete-application
 * sheet or a rating prompt follows. On destroy the cached key and subscription are dropped and
 * child subscriptions are destroyed.
 */
package atws.impact.orders

import activity.ActivityTracker
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import atws.activity.base.ActivityDelegate
import atws.activity.base.BaseActivity
import atws.app.R
import atws.impact.dialogs.openaccount.ImpactCompleteApplicationBottomSheetDialog
import atws.impact.orders.posttrade.ImpactPostTradeExperienceFragment
import atws.shared.activity.base.BaseSubscription
import atws.activity.rating2.RatingWebAppFragment
import atws.shared.app.CounterMgr
import atws.shared.ui.TwsBottomSheetDialogFragment
import posttrade.ContextProvider
import posttrade.ImpactPostTradeExperienceSubscription

class OrderStatusBottomSheetDialogFragment :
    TwsBottomSheetDialogFragment(),
    ActivityDelegate<FragmentActivity>,
    ContextProvider {

    private lateinit var m_content: View
    private var m_openedFromSwapOrder: Boolean = false
    private var m_subscription: ImpactPostTradeExperienceSubscription? = null
    private var m_subscriptionKey: BaseSubscription.SubscriptionContext? = null

    override fun activity(): BaseActivity<*> = getActivity() as BaseActivity<*>

    /**
     * If the parent already holds a delegate subscription with this sheet's key, that one is
     * adopted; otherwise this sheet's own subscription, built on demand, is registered with the
     * parent. When several match, the loop keeps the last one.
     */
    override fun attachAsDelegateToParent(parentSubscription: BaseSubscription<Activity>) {
        val key = this.subscriptionKey()
        // Reuse a subscription the parent already holds for the same key
        var existingSubscription: ImpactPostTradeExperienceSubscription? = null
        for (subscription in parentSubscription.delegateSubscriptions()) {
            if (subscription.key() == key) {
                existingSubscription = subscription as ImpactPostTradeExperienceSubscription
            }
        }

        if (existingSubscription == null) {
            parentSubscription.addDelegateSubscription(this.getSubscription())
        } else {
            m_subscription = existingSubscription
        }
    }

    override fun context(): Context = super<ContextProvider>.context()

    /**
     * m_content is set only in onCreateViewGuarded, so calling this before the view is inflated
     * throws on the uninitialized lateinit.
     */
    override fun findViewById(i: Int): View? = m_content.findViewById(i)

    override fun locateSubscription(): BaseSubscription<out Activity>? = m_subscription

    /**
     * Handing the child this sheet and the same bundle lets its subscription and view lookups
     * resolve through this sheet.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is ImpactPostTradeExperienceFragment) {
            childFragment.m_provider = this
            childFragment.setArguments(this.arguments)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Builds the subscription now unless attachAsDelegateToParent already adopted one.
        getSubscription()
        arguments?.let {
            m_openedFromSwapOrder = it.getBoolean("atws.activity.impact.preview.opened_from_swap_order")
        }
    }

    /**
     * Yields the first non-null dialog from children that implement ActivityDelegate; null when
     * there are no children or none creates one.
     */
    override fun onCreateDialog(requestCode: Int, data: Bundle?, activity: Activity): Dialog? =
        childFragmentManager.fragments.takeIf { it.isNotEmpty() }
            ?.firstNotNullOfOrNull { fragment ->
                (fragment as? ActivityDelegate<*>)?.onCreateDialog(requestCode, data, activity)
            }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val inflate = inflater.inflate(R.layout.impact_order_status_bottom_sheet_dialog, container, false)
        m_content = inflate
        return inflate
    }

    override fun onDestroy() {
        super.onDestroy()
        m_subscriptionKey = null
        m_subscription = null
        // Each child's subscription is destroyed with true, after this sheet's own references are
        // cleared.
        for (fragment in childFragmentManager.fragments) {
            val subscription =
                (fragment as? ImpactPostTradeExperienceFragment)?.getSubscription() as ImpactPostTradeExperienceSubscription?
            subscription?.destroy(true)
        }
    }

    override fun onDismiss() {
        dismiss()
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    /**
     * Built once and cached; target "A" and source "B" give
     * "OrderStatusBottomSheetDialogFragment:A:B", and a missing argument appears as the text
     * "null". requireArguments throws if no bundle was set, so newInstance is the expected entry
     * point.
     */
    fun subscriptionKey(): BaseSubscription.SubscriptionContext {
        if (m_subscriptionKey == null) {
            val swappedTo = requireArguments().getString("atws.activity.impact.preview.target_conidex")
            val swappedFrom = requireArguments().getString("atws.activity.conidExchange")
            m_subscriptionKey =
                BaseSubscription.SubscriptionContext("$TAG:$swappedTo:$swappedFrom")
        }
        return m_subscriptionKey!!
    }

    /**
     * Lazily built from the key and the argument bundle.
     */
    override fun getSubscription(): ImpactPostTradeExperienceSubscription {
        if (m_subscription == null) {
            val key = subscriptionKey()
            val arguments = requireArguments()
            m_subscription = ImpactPostTradeExperienceSubscription(key, arguments)
        }
        return m_subscription!!
    }

    /**
     * The check keeps a destroyed or finishing activity from receiving new sheets. End-user status
     * is read only when the tracker has one, and an incomplete application takes precedence over
     * the rating prompt.
     */
    override fun onDismiss(dialog: DialogInterface) {
        val controlActivity = activity()
        if (!controlActivity.isDestroyed() && !controlActivity.isFinishing) {
            CounterMgr.increment(CounterMgr.CounterType.ORDER_SUBMIT)
            val endUserStatus =
                if (ActivityTracker.hasEndUserStatus()) {
                    ActivityTracker.endUserStatus()
                } else {
                    null
                }
            if (endUserStatus?.isApplicationIncomplete() == true) {
                val supportFragmentManager = controlActivity.getSupportFragmentManager()
                ImpactCompleteApplicationBottomSheetDialog.show(
                    supportFragmentManager,
                    R.string.IMPACT_COMPLETEAPP_HEADLINE_1,
                )
            } else {
                // Else the submitted order may ask for the app's rating.
                RatingWebAppFragment.showIfDue(controlActivity.getSupportFragmentManager(), "order_submit")
            }
        }
        // Runs whether or not the follow-up sheets were shown.
        super.onDismiss(dialog)
    }

    companion object {
        const val TAG = "OrderStatusBottomSheetDialogFragment"

        @JvmStatic
        fun newInstance(bundle: Bundle): OrderStatusBottomSheetDialogFragment =
            OrderStatusBottomSheetDialogFragment().apply {
                setArguments(bundle)
            }
    }

    override fun getFragment(): Fragment = this

    override fun onPrepareDialog(requestCode: Int, dialog: Dialog?, data: Bundle?): Boolean =
        false

    override fun onResultCancel() {}
}
