/*
 * Builds the impact friend-referral page. createFragment packs the layouts, image, title and
 * details text into the arguments bundle through createBundle, and initShareButtons wires four
 * share actions. The disclaimer text view is hidden for this variant.
 */
package atws.impact.friendreferral

import android.view.View
import android.widget.TextView
import atws.activity.rating.FriendReferralFragment
import atws.app.R
import resources.StringResources

class ImpactFriendReferralFragment : FriendReferralFragment() {
    /**
     * Each action gets its image button id, its text button id and its own one-bit value (1, 2, 4
     * or 8). The buttons and isImpact values are passed through unchanged. Because no two values
     * share a bit, a combined value such as 5 (1 plus 4) differs from every single action's value.
     */
    override fun initShareButtons(contentView: View, buttons: Int, isImpact: Boolean) {
        initShareAction(
            contentView,
            R.id.smsImageButton,
            R.id.smsButton,
            1,
            buttons,
            isImpact
        )
        initShareAction(
            contentView,
            R.id.emailImageButton,
            R.id.emailButton,
            2,
            buttons,
            isImpact
        )
        initShareAction(
            contentView,
            R.id.urlImageButton,
            R.id.urlButton,
            4,
            buttons,
            isImpact
        )
        initShareAction(
            contentView,
            R.id.shareImageButton,
            R.id.shareButton,
            8,
            buttons,
            isImpact
        )
    }

    override fun setupDisclaimerTextView(disclaimerTV: TextView) {
        disclaimerTV.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun createFragment(index: Int): ImpactFriendReferralFragment {
            val friendReferralFragment = ImpactFriendReferralFragment()
            // The title goes in as a resource id, but the details are resolved to a string here,
            // when the fragment is created.
            friendReferralFragment.arguments = createBundle(
                index, R.layout.friend_referral_description,
                R.layout.friend_referral_actions,
                R.drawable.impact_friend_referral,
                R.string.IMPACT_FRIEND_REFERRAL_CONTENT_TITLE,
                StringResources.getString(R.string.IMPACT_FRIEND_REFERRAL_CONTENT_DETAILS),
                true
            )
            return friendReferralFragment
        }
    }
}
