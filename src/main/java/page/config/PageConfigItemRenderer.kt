package page.config

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import atws.activity.base.BaseActivity
import atws.app.R
import atws.shared.activity.configmenu.Configurable
import atws.shared.activity.configmenu.PageConfigContext
import atws.shared.activity.configmenu.PageConfigContext.PageConfigType
import resources.StringResources

/**
 * Draws one item of a page's configuration menu and runs it when tapped: an action runs, a switch
 * flips and runs, feedback starts the screen's feedback and closes the menu, a view item binds its
 * own layout. Rows wrap their content, so the popup can size itself to the widest, unless the
 * menu or the item asks for the full width.
 */
class PageConfigItemRenderer @JvmOverloads constructor(
    private val item: PageConfigContext<*>,
    private val inflater: LayoutInflater,
    private val parent: ViewGroup,
    private val configurable: Configurable,
    private val activity: Activity,
    private val fullWidth: Boolean = false
) {

    fun render(): View {
        when (item.type()) {
            PageConfigType.SEPARATOR -> {
                val separator = View(activity)
                separator.setBackgroundColor(StringResources.getColor(R.color.GRAY))
                return separator
            }
            PageConfigType.VIEW -> {
                val view = inflater.inflate(item.layoutId(), parent, false)
                item.binder().bindView(view, configurable)
                return view
            }
            else -> return renderRow()
        }
    }

    private fun renderRow(): View {
        val row = inflater.inflate(R.layout.page_config_item, parent, false)
        if (!fullWidth && !item.fullWidth()) {
            row.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val title = row.findViewById<TextView>(R.id.item_title)
        title.text = if (item.type() == PageConfigType.FEEDBACK) StringResources.getString(R.string.FEEDBACK) else item.title()
        if (item.iconId() != 0) {
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconId(), 0, 0, 0)
        }
        when (item.type()) {
            PageConfigType.SWITCH -> {
                val switchView = row.findViewById<SwitchCompat>(R.id.item_switch)
                switchView.visibility = View.VISIBLE
                switchView.isChecked = item.value() == true
                row.setOnClickListener {
                    switchView.isChecked = !switchView.isChecked
                    item.run()
                }
            }
            PageConfigType.FEEDBACK -> row.setOnClickListener {
                (activity as? BaseActivity<*>)?.getOrCreateFeedbackLogic()?.start(null, "Page Configuration Menu")
                configurable.dismissPageConfigurationDialog()
            }
            else -> row.setOnClickListener { item.run() }
        }
        return row
    }
}
