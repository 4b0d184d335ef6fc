/*
 * Base for settings activities whose screens live in a Navigation host, nav_host_fragment. It
 * turns off the trade launchpad and the nav menu, turns on theming, and lets the settings fragment
 * now on screen build dialogs. Subclasses call setupTitleHandling once the host is in the layout.
 * From then on, each destination change retitles every toolbar, and each toolbar's navigation view
 * acts as back.
 */
package atws.activity.config

import android.app.Dialog
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import atws.activity.base.BaseFragmentActivity
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import settings.SettingsActivityHost

abstract class BaseSettingsActivity : BaseFragmentActivity<BaseSubscription<*>>(), SettingsActivityHost {

    abstract override fun syncAutoReconnectPreference()

    override fun enableImpactTradeLaunchpad(): Boolean {
        return false
    }

    override fun supportsTheming(): Boolean {
        return true
    }

    override fun allowShowNavMenu(): Boolean {
        return false
    }

    override fun onCreateDialog(id: Int, args: Bundle?): Dialog? {
        // The host's primary navigation fragment is the settings screen now shown. If there is no
        // host, the fragment is another type, or the fragment returns null, the activity's own
        // onCreateDialog is used.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        var dialog: Dialog? = null
        if (navHostFragment != null) {
            val currentFragment = navHostFragment.childFragmentManager.primaryNavigationFragment
            if (currentFragment is BaseCommonSettingFragment) {
                dialog = currentFragment.onCreateDialog(id, args, this)
            }
        }

        return dialog ?: super.onCreateDialog(id, args)
    }

    fun setupTitleHandling() {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        navController.addOnDestinationChangedListener { _, destination, _ ->
            destinationChanged(destination, navController)
        }

        twsToolbars.forEach { twsToolbar ->
            twsToolbar.navigationView.setOnClickListener {
                onBackPressed()
            }
        }
    }

    open fun destinationChanged(destination: NavDestination, navController: NavController) {
        twsToolbars.forEach { twsToolbar ->
            twsToolbar.setTitleText(destination.label.toString())
        }
    }
}
