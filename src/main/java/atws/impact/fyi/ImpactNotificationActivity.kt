/*
 * Hosts ImpactNotificationFragment with a back-only title layout, no navigation menu and the trade
 * launchpad turned off.
 */
package atws.impact.fyi

import android.os.Bundle
import atws.activity.fyi.BaseNotificationActivity
import atws.app.R

class ImpactNotificationActivity : BaseNotificationActivity<ImpactNotificationFragment>() {
    public override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // Every toolbar in twsToolbars gets the back handler, not just the first one.
        for (toolbar in twsToolbars) {
            toolbar.navigationView.setOnClickListener { onBackPressed() }
        }
    }

    override fun createFragment(): ImpactNotificationFragment {
        val fragment = ImpactNotificationFragment()
        // The fragment gets the launching intent's extras as its arguments; these are null when
        // the intent carries no extras.
        fragment.arguments = intent.extras
        return fragment
    }

    override fun customTitleLayoutId(): Int {
        return R.layout.window_title_nofyi_back
    }

    override fun allowShowNavMenu(): Boolean {
        return false
    }

    override fun enableImpactTradeLaunchpad(): Boolean {
        return false
    }
}
