/*
 * Display settings screen: the preference part is built through m_logic, and the inflated view
 * holds a theme picker with light, dark and follow-system choices. These are stored in
 * AppSettings.theme as "0", "1" and "2". On start, the saved choice has its radio checked and its
 * image activated, while the other two images are dimmed to ALPHA_40. Tapping a different choice
 * saves it, sets the radios, applies the theme and recreates the activity. When theme selection is
 * disabled the whole picker is hidden, and below Android P the follow-system choice is hidden.
 */
package atws.activity.config

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.core.view.isVisible
import atws.app.R
import atws.shared.activity.config.SettingsBuilder
import atws.shared.persistent.AppSettings
import control.AppFeatures
import theme.ThemeUtils

class DisplaySettingFragment : BaseSettingFragment() {
    public override fun screenType(): SettingsBuilder.SettingScreen = SettingsBuilder.SettingScreen.DISPLAY
    public override fun layoutResId(): Int = R.layout.display_setting_fragment

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // Display mode is set up first, then the logic is attached to the hosting activity, and
        // refresh runs last on that attached logic.
        m_logic.setupDisplayMode()

        m_logic.attach(activity)
        m_logic.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupThemeChanging(view)
    }

    @Suppress("DEPRECATION")
    private fun setupThemeChanging(view: View) {
        // With selection disabled, both the header and the choices are hidden and no click
        // listeners are set.
        if (AppFeatures.isThemeSelectionDisabled()) {
            view.findViewById<View>(R.id.app_theme_header).visibility = View.GONE
            view.findViewById<View>(R.id.app_theme_container).visibility = View.GONE
        } else {
            val lightRadioButton = view.findViewById<RadioButton>(R.id.light_theme_button)
            val darkRadioButton = view.findViewById<RadioButton>(R.id.dark_theme_button)
            val systemRadioButton = view.findViewById<RadioButton>(R.id.system_theme_button)

            val lightImageView = view.findViewById<ImageView>(R.id.light_theme)
            val darkImageView = view.findViewById<ImageView>(R.id.dark_theme)
            val systemImageView = view.findViewById<ImageView>(R.id.system_theme)

            // theme values: 0 - light, 1 - dark, 2 - follow system
            when (AppSettings.instance.theme.toInt()) {
                0 -> {
                    lightRadioButton.isChecked = true
                    lightImageView.isActivated = true
                    darkImageView.imageAlpha = ALPHA_40
                    systemImageView.imageAlpha = ALPHA_40
                }
                1 -> {
                    darkRadioButton.isChecked = true
                    darkImageView.isActivated = true
                    lightImageView.imageAlpha = ALPHA_40
                    systemImageView.imageAlpha = ALPHA_40
                }
                2 -> {
                    systemRadioButton.isChecked = true
                    systemImageView.isActivated = true
                    lightImageView.imageAlpha = ALPHA_40
                    darkImageView.imageAlpha = ALPHA_40
                }
            }
            view.findViewById<LinearLayout>(R.id.light_container).setOnClickListener {
                // Tapping the choice already saved does nothing, so the activity is not recreated
                // needlessly.
                if (AppSettings.instance.theme.toInt() != 0) {
                    AppSettings.instance.setTheme("0")

                    lightRadioButton.isChecked = true
                    darkRadioButton.isChecked = false
                    systemRadioButton.isChecked = false

                    // Only the radios are set here; recreate builds a new view, whose setup then
                    // activates and dims the images from the newly saved value.
                    activity?.let {
                        ThemeUtils.applyTheme(it)
                        it.recreate()
                    }
                }
            }
            view.findViewById<LinearLayout>(R.id.dark_container).setOnClickListener {
                if (AppSettings.instance.theme.toInt() != 1) {
                    AppSettings.instance.setTheme("1")

                    lightRadioButton.isChecked = false
                    darkRadioButton.isChecked = true
                    systemRadioButton.isChecked = false

                    activity?.let {
                        ThemeUtils.applyTheme(it)
                        it.recreate()
                    }
                }
            }

            view.findViewById<LinearLayout>(R.id.system_container).apply {
                // Follow-system is offered only on API 28 and higher; on older versions the
                // container is hidden and gets no listener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setOnClickListener {
                        if (AppSettings.instance.theme.toInt() != 2) {
                            AppSettings.instance.setTheme("2")

                            lightRadioButton.isChecked = false
                            darkRadioButton.isChecked = false
                            systemRadioButton.isChecked = true

                            activity?.let {
                                ThemeUtils.applyTheme(it)
                                it.recreate()
                            }
                        }
                    }
                } else {
                    isVisible = false
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // The safe call lets a layout without system_space pass.
                view.findViewById<View>(R.id.system_space)?.isVisible = false
            }
        }
    }

    companion object {
        /**
         * Integer math: 255 / 5 = 51, times 2 = 102, about 40% of full image alpha.
         */
        private const val ALPHA_40 = 255 / 5 * 2
    }
}
