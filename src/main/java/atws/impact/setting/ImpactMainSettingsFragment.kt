package atws.impact.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atws.app.R
import impact.settings.ImpactSettingsAdapter
import settingslist.SettingsAdapter
import utils.AppLogger

/**
 * The list of the settings; a row opens its page.
 */
class ImpactMainSettingsFragment : Fragment(), SettingsAdapter.Provider {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.impact_main_settings_fragment, container, false) as RecyclerView
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = ImpactSettingsAdapter(this)
        return list
    }

    /**
     * The display row opens the display page; the settings screen has no page for the others yet.
     */
    override fun onSettingClick(item: SettingsAdapter.SettingItem) {
        if (item.id == "DISPLAY") {
            NavHostFragment.findNavController(this).navigate(R.id.settings_display)
        } else {
            AppLogger.warn("No settings page for " + item.id)
        }
    }
}
