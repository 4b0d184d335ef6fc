/*
 * Hosts the impact friend-referral screen. The base FriendReferralActivity asks
 * createFriendReferralFragment for the fragment at each index, and this subclass uses a back-only
 * title layout, hides the navigation menu and allows wide screens. createStartIntent builds the
 * launching intent with the impact share subject and content strings.
 */
package atws.impact.friendreferral

import android.content.Context
import android.content.Intent
import android.os.Bundle
import atws.activity.rating.FriendReferralActivity
import atws.app.R

class ImpactFriendReferralActivity : FriendReferralActivity<ImpactFriendReferralFragment>() {

    override fun createFriendReferralFragment(index: Int): ImpactFriendReferralFragment {
        return ImpactFriendReferralFragment.createFragment(index)
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // Set after super.onCreateGuarded; the !! throws if twsToolbar is still null at this
        // point. The toolbar's navigation view then calls onBackPressed.
        twsToolbar!!.navigationView.setOnClickListener { onBackPressed() }
    }

    override fun customTitleLayoutId(): Int {
        return R.layout.window_title_notitle_nofyi_back
    }

    override fun allowShowNavMenu(): Boolean {
        return false
    }

    override fun supportsWideScreen(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun createStartIntent(packageContext: Context): Intent {
            val intent = Intent(packageContext, ImpactFriendReferralActivity::class.java)
            putIntentExtras(
                intent,
                false,
                R.string.IMPACT_FRIEND_REFERRAL_SHARE_MESSAGE_SUBJECT,
                R.string.IMPACT_FRIEND_REFERRAL_SHARE_MESSAGE_CONTENT,
                R.string.IMPACT_FRIEND_REFERRAL_SHARE_MESSAGE_CONTENT,
                false
            )
            return intent
        }
    }
}
