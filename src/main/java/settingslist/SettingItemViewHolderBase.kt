package settingslist

import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import atws.app.R

/**
 * A row of a settings list: its icon in the holder's tint, title and description; a tap opens it.
 */
abstract class SettingItemViewHolderBase(parent: ViewGroup, layoutRes: Int, private val adapter: SettingsAdapter) :
    SettingsViewHolder(parent, layoutRes) {

    abstract fun getIconTint(): ColorStateList?

    override fun bind(item: SettingsAdapter.SettingItem) {
        val icon = itemView.findViewById<ImageView>(R.id.setting_logo)
        icon.setImageResource(item.iconRes)
        icon.imageTintList = getIconTint()
        itemView.findViewById<TextView>(R.id.setting_title).setText(item.titleRes)
        itemView.findViewById<TextView>(R.id.setting_description).setText(item.descriptionRes)
        itemView.setOnClickListener { adapter.provider.onSettingClick(item) }
    }
}
