package settingslist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A view of a settings list, inflated from its layout.
 */
abstract class SettingsViewHolder(parent: ViewGroup, layoutRes: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)) {

    open fun bind(item: SettingsAdapter.SettingItem) {
    }
}
