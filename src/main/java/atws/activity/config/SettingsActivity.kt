/*
 * The navigation graph is built in code rather than loaded from a resource: two fragment
 * destinations, the main settings and the display page, each with a label. The main settings page
 * is the start destination. Auto-reconnect sync is passed on to the page currently shown.
 */
package atws.activity.config

import android.os.Bundle
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import atws.app.R
import atws.impact.setting.ImpactMainSettingsFragment
import resources.StringResources

/**
 * The settings screen: the list of settings, from which its pages open, each titled in the
 * toolbar.
 */
class SettingsActivity : BaseSettingsActivity() {

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        setContentView(R.layout.settings_activity)
        // The layout's nav_host_fragment must be a NavHostFragment, or the cast throws.
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val pages = navController.navigatorProvider.getNavigator(FragmentNavigator::class.java)
        val graph = NavGraph(navController.navigatorProvider.getNavigator(NavGraphNavigator::class.java))
        graph.addDestination(pages.createDestination().apply {
            id = R.id.settings_main
            className = ImpactMainSettingsFragment::class.java.name
            // The label is resolved once here, when the graph is built.
            label = StringResources.getString(R.string.SETTINGS)
        })
        graph.addDestination(pages.createDestination().apply {
            id = R.id.settings_display
            className = DisplaySettingFragment::class.java.name
            label = StringResources.getString(R.string.DISPLAY)
        })
        // Set before the graph is assigned, so navigation opens on the main settings page.
        graph.startDestination = R.id.settings_main
        navController.graph = graph
        setNavigationType(atws.shared.ui.TwsToolbar.NavDefaultDrawable.BACK)
        setupTitleHandling()
    }

    /**
     * The shown page reads the settings again.
     */
    override fun syncAutoReconnectPreference() {
        // The primary navigation fragment is the page shown; if it is missing or is not a
        // BaseSettingFragment, nothing is refreshed.
        val page = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment
        (page as? BaseSettingFragment)?.refreshSettings()
    }
}
