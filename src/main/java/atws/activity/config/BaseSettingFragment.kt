/*
 * onCreatePreferences starts an empty preference screen and attaches the logic that fills it.
 * onCreateView inflates the subclass's layout and puts the preference list the base class creates
 * into its settings_list_container.
 */
package atws.activity.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import atws.activity.base.EmptySubscription
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.config.SettingsBuilder
import impact.settings.PrivacyModeSettings
import preferences.PreferencesLogic
import preferences.PreferencesProvider

/**
 * A settings page: its own layout, with the page's preferences in its list container, filled by
 * its logic.
 */
abstract class BaseSettingFragment : CommonSettingFragmentWithSubscription<EmptySubscription>(), PreferencesProvider {
    /**
     * Assigned in onCreatePreferences; a call to refreshSettings before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var m_logic: PreferencesLogic

    protected abstract fun screenType(): SettingsBuilder.SettingScreen

    protected abstract fun layoutResId(): Int

    override fun createSubscription(subKey: BaseSubscription.SubscriptionContext): EmptySubscription = EmptySubscription(subKey)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // An empty screen, which the logic made on the next line fills.
        preferenceScreen = preferenceManager.createPreferenceScreen(requireContext())
        m_logic = PrivacyModeSettings(this)
    }

    /**
     * The page's preferences read the settings again.
     */
    fun refreshSettings() {
        m_logic.refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutResId(), container, false)
        val listContainer = view.findViewById<ViewGroup>(R.id.settings_list_container)
        // The base list is inflated with listContainer as parent and then added to it, so the
        // subclass's layout must contain that container.
        listContainer.addView(super.onCreateView(inflater, listContainer, savedInstanceState))
        return view
    }
}
