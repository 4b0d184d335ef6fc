/*
 * Shows the impact notification center: a ViewPager2 filled by ImpactFyiPagerAdapter with swiping
 * turned off, plus a toolbar config icon that opens ImpactFyiSettingsActivity. The FYI page is an
 * ImpactFyiFragment that gets this fragment's arguments and is also kept as m_fyiProvider.
 */
package atws.impact.fyi

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import atws.activity.base.ActivityDelegate
import atws.activity.base.ToolbarHost
import atws.activity.fyi.BaseNotificationFragment
import atws.app.R
import atws.shared.fyi.FyiPagerAdapter
import fyiadapter.ImpactFyiPagerAdapter
import activity.ActivityTracker

class ImpactNotificationFragment : BaseNotificationFragment() {
    override fun createPagerAdapter(): FyiPagerAdapter {
        return ImpactFyiPagerAdapter(this, this)
    }

    public override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        val viewPager = view.findViewById<ViewPager2>(R.id.viewpager)
        // The user can no longer swipe between pages; page changes made in code still work.
        viewPager.setUserInputEnabled(false)
    }

    protected override fun fyiFragment(): ActivityDelegate<*> {
        val fragment: ImpactFyiFragment = ImpactFyiFragment()
        // The new fragment gets this fragment's arguments and is recorded in m_fyiProvider before
        // it is returned.
        fragment.arguments = arguments
        m_fyiProvider = fragment
        return fragment
    }

    public override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.impact_notification_center_fragment,
            container,
            false
        )
    }

    override fun addConfigurationIcon(accessor: ToolbarHost): MutableList<View> {
        return accessor.addToolbarToolView(
            R.drawable.ic_impact_fyi_config,
            R.id.configure,
            "config"
        )
    }

    override fun onConfigureClicked() {
        val intent =
            Intent(requireContext(), ImpactFyiSettingsActivity::class.java)
        // When ActivityTracker is enabled, the launch goes through roRwSwitchLogic; otherwise the
        // settings activity is started directly from the context.
        if (ActivityTracker.instance().isEnabled()) {
            roRwSwitchLogic().launchActivity(intent)
        } else {
            requireContext().startActivity(intent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
