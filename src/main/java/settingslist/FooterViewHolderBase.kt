package settingslist

import android.view.ViewGroup

/**
 * The footer of a settings list.
 */
abstract class FooterViewHolderBase(parent: ViewGroup, layoutRes: Int) : SettingsViewHolder(parent, layoutRes) {

    /**
     * The app's version name, as its package declares it.
     */
    fun appVersion(): String {
        val context = itemView.context
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
