/*
 * Builds the entries of the main settings screen and creates the row and footer views that show
 * them. The list is put together once, at construction, from limited mode, login state,
 * account-settings flags and the feature flags from AppContext. It is not rebuilt afterwards, so a
 * change in any of those conditions needs a new adapter. getItems hands this list to
 * SettingsAdapter, and onCreateViewHolder turns view type 0 into an entry row and 1 into the
 * footer.
 */
package impact.settings

import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import atws.app.R
import atws.impact.setting.ImpactMainSettingsFragment
import atws.shared.persistent.AppSettings
import atws.shared.util.AccessibilityHelper
import atws.shared.util.BaseUIUtil
import atws.shared.util.ImpactInfo
import control.AppContext
import control.AppFeatures
import resources.StringResources
import settingslist.FooterViewHolderBase
import settingslist.SettingItemViewHolderBase
import settingslist.SettingsAdapter
import settingslist.SettingsAdapter.SettingItem
import settingslist.SettingsViewHolder
import java.util.ArrayList

class ImpactSettingsAdapter(provider: ImpactMainSettingsFragment) : SettingsAdapter(provider) {
    /**
     * Filled once in init and never reassigned. The field is visible to Java directly and also
     * returned by getItems.
     */
    @JvmField
    val items: List<SettingItem>

    init {
        val list = ArrayList<SettingItem>()
        // Limited mode leaves out both the account and the user settings entries.
        if (!AppFeatures.isLimitedMode()) {
            // The account entry needs a logged-in session, a stored setting that does not hide it,
            // and ImpactInfo allowing it, all three together.
            if (AppContext.instance().isLoggedIn() && !AppSettings.instance.hideAccountSettings() && ImpactInfo.allowAccountSettings()) {
                list.add(
                    SettingItem(
                        R.string.IMPACT_ACCOUNT_SETTINGS,
                        R.string.IMPACT_ACCOUNT_SETTINGS_DESCRIPTION,
                        R.drawable.ic_impact_user,
                        "ACCOUNT_SETTINGS"
                    )
                )
            }
            list.add(
                SettingItem(
                    R.string.IMPACT_USER_SETTINGS,
                    R.string.IMPACT_USER_SETTINGS_DESCRIPTION,
                    R.drawable.ic_impact_user_settings,
                    "USER_SETTINGS"
                )
            )
        }
        // features() may return null, and then both == true checks fail, so neither lens entry is
        // added.
        val allowedFeatures = AppContext.instance().features()
        if (allowedFeatures?.impactLensEnabled() == true) {
            // The lens icons switch to their limited variants in limited mode, and the same test
            // is made for the financial entry below.
            list.add(
                SettingItem(
                    R.string.IMPACT_LENS_SETTINGS,
                    R.string.IMPACT_LENS_YOUR_VALUES_DESCRIPTION,
                    if (AppFeatures.isLimitedMode()) R.drawable.ic_impact_preferences_impact_limited else R.drawable.ic_impact_preferences_impact,
                    "IMPACT_LENS_SETTINGS",
                    false
                )
            )
        }
        if (allowedFeatures?.finLensEnabled() == true) {
            list.add(
                SettingItem(
                    R.string.FIN_LENS_SETTINGS,
                    R.string.FIN_LENS_YOUR_VALUES_DESCRIPTION,
                    if (AppFeatures.isLimitedMode()) R.drawable.ic_impact_preferences_financial_limited else R.drawable.ic_impact_preferences_financial,
                    "FINLENS_SETTINGS",
                    false
                )
            )
        }
        // Display, notifications, security, localization and advanced are added unconditionally,
        // so the list always holds at least these five entries.
        list.add(
            SettingItem(
                R.string.DISPLAY,
                R.string.IMPACT_DISPLAY_DESCRIPTION,
                R.drawable.ic_impact_display,
                "DISPLAY"
            )
        )
        // News language is offered only while logged in, but unlike the account entry it is also
        // added in limited mode.
        if (AppContext.instance().isLoggedIn()) {
            list.add(
                SettingItem(
                    R.string.NEWS_LANGUAGE,
                    R.string.IMPACT_FILTER_NEWS_BY_LANGUAGES,
                    R.drawable.ic_impact_news,
                    "NEWS_LANGUAGE_SETTINGS"
                )
            )
        }
        list.add(
            SettingItem(
                R.string.NOTIFICATIONS, R.string.PUSH_NOTIFICATIONS_AND_EMAIL, R.drawable.ic_impact_notifications,
                "NOTIFICATIONS"
            )
        )
        // The security description is chosen once, here, by getSecurityDescriptionRes.
        list.add(
            SettingItem(
                R.string.IMPACT_SECURITY,
                getSecurityDescriptionRes(),
                R.drawable.ic_impact_security,
                "SECURITY"
            )
        )
        list.add(
            SettingItem(
                R.string.IMPACT_LOCALIZATION,
                R.string.IMPACT_LOCALIZATION_DESCRIPTION,
                R.drawable.ic_impact_localization,
                "LOCALIZATION"
            )
        )
        list.add(
            SettingItem(
                R.string.ADVANCED,
                R.string.IMPACT_ADVANCED_DESCRIPTION,
                R.drawable.ic_impact_advanced_settings,
                "ADVANCED"
            )
        )
        items = list
    }

    override fun getItems(): List<SettingItem> {
        return items
    }

    /**
     * Example: with full security settings the general description is used. Without them and
     * without two-factor settings, the NO_TWO_FACTOR text is used. Without them but with
     * two-factor settings, the third description is used.
     */
    fun getSecurityDescriptionRes(): Int {
        return if (AppFeatures.hasFullSecuritySettings()) R.string.IMPACT_SECURITY_DESCRIPTION
        else if (!AppFeatures.hasTwoFactorSettings()) R.string.IMPACT_SECURITY_DESCRIPTION_NO_TWO_FACTOR
        else R.string.IMPACT_SECURITY_DESCRIPTION_HSBC
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
        return when (viewType) {
            // Any view type other than 0 or 1 throws IllegalArgumentException.
            0 -> SettingItemViewHolder(parent, this)
            1 -> FooterViewHolder(parent)
            else -> throw IllegalArgumentException("$viewType does not exist.")
        }
    }

    class SettingItemViewHolder(parent: ViewGroup, adapter: ImpactSettingsAdapter) :
        SettingItemViewHolderBase(parent, R.layout.impact_main_settings_item, adapter) {
        /**
         * Kept so getIconTint can read a Context from the row's icon view.
         */
        val logoView: ImageView = itemView.findViewById<ImageView>(R.id.setting_logo)

        init {
            // Marks the whole row as a button for accessibility services.
            AccessibilityHelper.setButtonAccessibility(itemView)
        }

        /**
         * Limited mode tints the icon with the theme's primary text color, otherwise with the
         * fixed accent color.
         */
        override fun getIconTint(): ColorStateList? {
            return if (AppFeatures.isLimitedMode()) {
                BaseUIUtil.getThemeColorStateList(logoView.context, R.attr.primary_text)
            } else {
                AppCompatResources.getColorStateList(logoView.context, R.color.impact_accent_100)
            }
        }
    }

    class FooterViewHolder(parent: ViewGroup) : FooterViewHolderBase(parent, R.layout.impact_main_settings_footer) {
        init {
            // The footer text and the version line are set once, when the holder is created, not
            // on each bind.
            itemView.findViewById<TextView>(R.id.impact_by).text = ImpactInfo.impactByText()
            itemView.findViewById<TextView>(R.id.app_version).text = StringResources.formatString(
                R.string.IMPACT_APP_VERSION,
                appVersion()
            )
        }
    }
}
