/*
 * Full-screen host for ImpactPostTradeExperienceFragment: the fragment is built with the intent
 * extras as arguments, gets this activity as its provider when registered, and supplies the
 * activity's subscription. The order-submit counter is bumped when the activity pauses while
 * finishing.
 */
package atws.impact.orders.posttrade

import android.content.Context
import androidx.fragment.app.Fragment
import atws.activity.base.BaseActivity
import atws.activity.orders.BasePostTradeExperienceActivity
import atws.shared.activity.base.BaseSubscription
import atws.shared.app.CounterMgr
import posttrade.ContextProvider

class ImpactPostTradeExperienceActivity :
    BasePostTradeExperienceActivity<ImpactPostTradeExperienceFragment>(),
    ContextProvider {

    override fun context(): Context = super<ContextProvider>.context()

    /**
     * The hosted fragment creates the subscription on first call; the non-null assertion throws if
     * no fragment exists yet.
     */
    override fun getSubscription(): BaseSubscription<*> = this.fragment()!!.getOrCreateSubscription()

    override fun onDismiss() = onBackPressed()

    override fun onPause() {
        super.onPause()
        // Pauses from backgrounding are skipped, so the counter moves only when the activity is
        // finishing.
        if (isFinishing) {
            CounterMgr.increment(CounterMgr.CounterType.ORDER_SUBMIT)
        }
    }

    override fun registerFragment(childFragment: Fragment) {
        super.registerFragment(childFragment)
        (this.fragment() as ImpactPostTradeExperienceFragment).m_provider = this
    }

    override fun createFragment(): ImpactPostTradeExperienceFragment {
        val fragment = ImpactPostTradeExperienceFragment.newInstance()
        fragment.arguments = intent.extras
        return fragment
    }

    override fun activity(): BaseActivity<*> = this

    override fun allowShowNavMenu(): Boolean = false

    override fun supportsWideScreen(): Boolean = true
}
