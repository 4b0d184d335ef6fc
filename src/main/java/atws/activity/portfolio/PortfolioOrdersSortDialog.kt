/*
 * Shows a bottom sheet that lists each PortfolioOrdersSortType as a radio row, followed by two
 * switch rows for filled and cancelled orders. Picking a sort type saves it to AppSettings and
 * dismisses the sheet. Toggling a switch flips it on screen and forwards the event to the optional
 * FilterToggleListener; the dialog itself does not write the filled or cancelled storage. Rows are
 * inflated from layouts and wired to companion functions that receive the dialog explicitly.
 */
package atws.activity.portfolio

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import atws.app.R
import atws.shared.orders.PortfolioOrdersSortType
import atws.shared.persistent.AppSettings
import atws.shared.persistent.UserPersistentStorage
import resources.StringResources
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The dark style is chosen only when the activity is in dark mode and the caller passes isDarkMode
 * true; if either is false, the light style is used.
 */
internal class PortfolioOrdersSortDialog(private val listener: FilterToggleListener?, activity: Activity, isDarkMode: Boolean) : BottomSheetDialog(
    activity, if (atws.shared.util.isDarkMode(activity) && isDarkMode) R.style.TwsBottomSheetConfigDialogDark else R.style.TwsBottomSheetConfigDialog
) {
    private var container: ViewGroup

    init {
        setOwnerActivity(activity)

        // Inflated without a parent and then set as content; container keeps this root so
        // buildContent can look up the row holders.
        val inflatedView = layoutInflater.inflate(R.layout.portfolio_orders_sort_bottom_sheet, null)
        container = inflatedView as ViewGroup
        setContentView(container)

        buildContent()
    }

    private fun buildContent() {
        // Read once here; every row's checked sync and click handler compares against this
        // snapshot rather than a value re-read later.
        val currentSort = AppSettings.instance.portfolioOrdersSortType

        val itemsHolder = container.findViewById<ViewGroup?>(R.id.page_items_container)
        // One row per enum constant, in declaration order.
        for (sortType in PortfolioOrdersSortType.values()) {
            val itemView = layoutInflater.inflate(R.layout.portfolio_orders_sort_item, itemsHolder, false)

            val title = itemView?.findViewById<TextView>(R.id.item_title)
            val radioButton = itemView?.findViewById<RadioButton>(R.id.item_radio_button)

            if (title != null) {
                title.text = sortType.displayName()
            }
            if (radioButton != null) {
                // Checked state is applied in a task posted to the view's queue, and
                // jumpDrawablesToCurrentState then shows it without the check animation.
                radioButton.post { syncRadioChecked(radioButton, sortType, currentSort) }
            }

            val localRadio = radioButton
            val dialog = this
            itemView?.setOnClickListener { onSortOptionClicked(sortType, localRadio, currentSort, dialog, it) }
            itemsHolder?.addView(itemView)
        }

        // Without UserPersistentStorage the two switch rows are never added, but the sort rows
        // built above remain.
        val persistentStorage = UserPersistentStorage.getInstance()
            ?: return

        val additionalSection = container.findViewById<ViewGroup?>(R.id.container_additional_settings)
        val dialog = this
        addSwitchItem(R.string.SHOW_FILLED_ORDERS, persistentStorage.isShowFilledOrders(), additionalSection, Runnable { notifyFilledToggled(dialog) })
        addSwitchItem(R.string.SHOW_CANCELLED_ORDERS, persistentStorage.isShowCancelledOrders(), additionalSection, Runnable { notifyCancelledToggled(dialog) })
    }

    /**
     * The switch starts at initiallyChecked; a tap anywhere on the row flips it through
     * onSwitchRowClicked and then runs onClick.
     */
    private fun addSwitchItem(title: Int, initiallyChecked: Boolean, container: ViewGroup?, onClick: Runnable) {
        val item = layoutInflater.inflate(R.layout.page_config_item, container, false)
        val switchView = item?.findViewById<SwitchCompat>(R.id.item_switch)
        switchView?.visibility = View.VISIBLE
        val titleView = item?.findViewById<TextView>(R.id.item_title)
        titleView?.text = StringResources.getString(title)
        switchView?.isChecked = initiallyChecked
        val localSwitch = switchView
        item.setOnClickListener { onSwitchRowClicked(localSwitch, onClick, it) }
        container?.addView(item)
    }

    /**
     * Called once per switch-row tap, after the switch has already flipped on screen.
     */
    internal interface FilterToggleListener {
        fun onShowFilledToggled()
        fun onShowCancelledToggled()
    }

    private companion object {
        fun syncRadioChecked(radioButton: RadioButton, sortType: PortfolioOrdersSortType, currentType: PortfolioOrdersSortType) {
            radioButton.isChecked = sortType == currentType
            radioButton.jumpDrawablesToCurrentState()
        }

        /**
         * Saves the chosen type, checks the tapped radio and dismisses the sheet; a newly built
         * dialog reads the saved type back in buildContent.
         */
        fun onSortOptionClicked(
            sortType: PortfolioOrdersSortType,
            radioRef: RadioButton?,
            currentType: PortfolioOrdersSortType,
            dialog: PortfolioOrdersSortDialog,
            v: View
        ) {
            val storage = AppSettings.instance
            storage.setPortfolioOrdersSortType(sortType)
            radioRef?.isChecked = true
            dialog.dismiss()
        }

        fun notifyFilledToggled(dialog: PortfolioOrdersSortDialog) {
            dialog.listener?.onShowFilledToggled()
        }

        fun notifyCancelledToggled(dialog: PortfolioOrdersSortDialog) {
            dialog.listener?.onShowCancelledToggled()
        }

        /**
         * A null switch is skipped, but onClick still runs, so the listener is notified either
         * way.
         */
        fun onSwitchRowClicked(switchView: SwitchCompat?, onClick: Runnable, v: View) {
            if (switchView != null) {
                switchView.isChecked = !switchView.isChecked
            }
            onClick.run()
        }
    }
}
