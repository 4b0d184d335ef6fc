package settingslist

import androidx.recyclerview.widget.RecyclerView

/**
 * The rows of a settings list, then its footer. A tap on a row goes to the provider.
 */
abstract class SettingsAdapter(val provider: Provider) : RecyclerView.Adapter<SettingsViewHolder>() {

    /**
     * Opens what a row of the list names.
     */
    interface Provider {
        fun onSettingClick(item: SettingItem)
    }

    /**
     * A row: its title, description and icon, and the id of what it opens. A row not inSettings
     * opens a screen outside the settings.
     */
    class SettingItem @JvmOverloads constructor(
        val titleRes: Int,
        val descriptionRes: Int,
        val iconRes: Int,
        val id: String,
        val inSettings: Boolean = true
    )

    abstract fun getItems(): List<SettingItem>

    override fun getItemCount(): Int = getItems().size + 1

    /**
     * 0 for a row, 1 for the footer after the last row.
     */
    override fun getItemViewType(position: Int): Int = if (position < getItems().size) 0 else 1

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        if (position < getItems().size) {
            holder.bind(getItems()[position])
        }
    }
}
