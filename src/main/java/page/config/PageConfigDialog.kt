/*
 * Shows a page's configuration menu as a bottom sheet and keeps it in step with the page.
 * buildItems takes the item list from the ConfigMenuProvider and adds report-problem, debug
 * hot-key and feedback entries depending on settings and build flags. renderItems then replaces
 * the views in the items container, skipping titles hidden through visibilityMap. The constructor
 * inflates the layout and builds once, while refresh and setItemVisibility rebuild from scratch.
 * Hidden titles therefore stay hidden across rebuilds even though the views are recreated.
 * Cancelling the sheet tells the provider.
 */
package page.config

import android.app.Activity
import android.util.Pair
import android.view.ViewGroup
import atws.activity.base.FeedbackSupport
import atws.activity.base.PrivateHotKeyManager
import atws.app.R
import atws.shared.activity.configmenu.ConfigMenuDialog
import atws.shared.activity.configmenu.ConfigMenuProvider
import atws.shared.activity.configmenu.PageConfigContext
import atws.shared.activity.configmenu.PageConfigContext.PageConfigType
import atws.shared.log.Uploader
import atws.shared.persistent.AppSettings
import atws.shared.util.BaseUIUtil
import atws.shared.util.isDarkMode
import com.google.android.material.bottomsheet.BottomSheetDialog
import control.AppFeatures
import resources.StringResources
import text.StringUtils
import utils.AppLogger
import utils.Environment

/**
 * The dark sheet style is used only when the device is in dark mode and the caller asks for the
 * TWS theme, otherwise the light style.
 */
class PageConfigDialog(
    private val activity: Activity, private val pageConfigurable: ConfigMenuProvider, isTwsTheme: Boolean
) : BottomSheetDialog(
    activity, if (isDarkMode(activity) && isTwsTheme) R.style.TwsBottomSheetConfigDialogDark else R.style.TwsBottomSheetConfigDialog
), ConfigMenuDialog {

    /**
     * A title missing from the map counts as visible. Entries are only ever overwritten, never
     * removed, for the life of the dialog.
     */
    private val visibilityMap: MutableMap<String, Boolean> = HashMap() // item title to visibility
    private val container: ViewGroup

    override fun refresh() {
        buildItems()
    }

    /**
     * Pairs must be non-null, with a String first and a Boolean second, or the casts throw.
     * Entries whose title fails isNotEmpty are logged and skipped; the dialog is rebuilt after the
     * map is updated.
     */
    override fun setItemVisibility(pairs: List<Pair<Any, Any>>?) {
        for (p in pairs!!) {
            val title = p.first as String
            val visible = p.second as Boolean
            if (StringUtils.isNotEmpty(title)) {
                visibilityMap[title] = visible
            } else {
                AppLogger.debug("PageConfigurationDialog: property 'title' is mandatory .")
            }
        }
        buildItems()
    }

    /**
     * Duplicates are detected by the FEEDBACK type, not by title.
     */
    private fun addFeedbackItem(items: MutableList<PageConfigContext<*>>) {
        // to not add duplicates
        for (item in items) {
            if (item.type() == PageConfigType.FEEDBACK) return
        }
        items.add(
            PageConfigContext<Any>(
                null, PageConfigType.FEEDBACK,
                null, null,
                true,
                "Feedback",
                null
            )
        )
    }

    /**
     * Holds no state. The dialog uses the single instance kept in its companion.
     */
    class ConfigDialogHelper {
        // Adds the "report problem" action unless it is already in the list.
        private fun addReportProblemItem(activity: Activity, items: MutableList<PageConfigContext<*>>) {
            // to not add duplicates
            for (item in items) {
                // Duplicates are detected by the localized report-problem title, so a provider
                // entry with the same text also stops this one from being added.
                if (StringUtils.areEqual(item.title(), StringResources.getString(R.string.REPORT_PROBLEM))) {
                    return
                }
            }
            val upload = Runnable { uploadLogs(activity) }
            items.add(
                PageConfigContext(
                    StringResources.getString(R.string.REPORT_PROBLEM),
                    PageConfigType.ACTION, upload, null, "UploadDiagnostics"
                )
            )
        }

        companion object {
            fun addReportItemTo(student: ConfigDialogHelper, activity: Activity, items: MutableList<PageConfigContext<*>>) {
                student.addReportProblemItem(activity, items)
            }

            fun uploadLogs(activity: Activity) {
                Uploader.uploadLogs(activity, true, Uploader.LogType.USER)
            }
        }
    }

    init {
        // Registers the activity as the dialog's owner.
        setOwnerActivity(activity)
        container =
            layoutInflater.inflate(R.layout.page_config_menu_bottom_sheet, null) as ViewGroup
        setContentView(container)
        // Only cancelling notifies the provider.
        setOnCancelListener { pageConfigurable.dismissPageConfigurationDialog() }
        // Runs last because buildItems needs container and visibilityMap, which are set by this
        // point in declaration order.
        buildItems()
    }

    private fun renderItems(owner: ViewGroup, items: List<PageConfigContext<*>?>?) {
        val root = owner.findViewById<ViewGroup>(R.id.page_items_container)
        // Old views are removed first, so a rebuild does not stack rows on top of the previous
        // ones.
        root.removeAllViews()
        if (StringUtils.isEmpty(items)) {
            return
        }

        // stroke width, used as the side margins of separators
        val spacingStroke: Int = StringResources.getDimension(
            R.dimen.page_config_dialog_background_stroke_width
        )

        for (item in items!!) {
            val targetTitle = item!!.title()
            // Example: a title mapped to false is skipped, while an empty title or one missing
            // from the map shows.
            val visible =
                (if (StringUtils.isNotEmpty(targetTitle)) visibilityMap[targetTitle] else null) ?: true
            if (!visible) {
                continue
            }
            val itemView = PageConfigItemRenderer(
                item,
                layoutInflater,
                root,
                pageConfigurable,
                activity, true
            ).render()
            // separators get a fixed height and margins
            if (PageConfigType.SEPARATOR == item.type()) {
                // Separators are one dp tall and span the full width.
                val params = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    BaseUIUtil.dpToPx(1)
                )
                val margins = intArrayOf(
                    if (item.hasTopMargin()) StringResources.getDimension(R.dimen.nav_s) else 0,
                    if (item.hasBottomMargin()) StringResources.getDimension(R.dimen.nav_s) else 0
                )
                // The side margins equal the background stroke width, and the top and bottom
                // margins are nav_s only when the item asks for them.
                params.setMargins(spacingStroke, margins[0], spacingStroke, margins[1])
                root.addView(itemView, params)
            } else {
                root.addView(itemView)
            }
        }
    }

    fun buildItems() {
        // The provider's list is extended in place. If the provider hands back the same list on
        // every rebuild, the duplicate checks keep report and feedback entries from piling up.
        val allItems = pageConfigurable.configItemsList()
        if (AppSettings.instance.isExtendedLog()) {
            ConfigDialogHelper.addReportItemTo(companion, activity, allItems)
        }
        // The debug hot key needs feedback disabled, a debug build and extended logging together.
        if (!AppFeatures.feedbackEnabled() && (Environment.instance().isDebugBuild() && AppSettings.instance
                .isExtendedLog())
        ) {
            val invokeDebugKey = Runnable { invokeDebugHotKey(this@PageConfigDialog) }
            allItems.add(
                PageConfigContext(
                    StringResources.getString(R.string.INVOKE_DEBUG_KEY),
                    PageConfigType.ACTION, invokeDebugKey, null,
                    "InvokeDebugHotKey"
                )
            )
        }
        // Feedback is offered only where the app's features allow it, and only when the activity allows it.
        if (AppFeatures.feedbackEnabled()) {
            // Both the app features and the activity must allow feedback, and the activity must
            // implement FeedbackSupport.
            if (activity is FeedbackSupport &&
                (activity as FeedbackSupport).allowFeedback()
            ) {
                addFeedbackItem(allItems)
            }
        }
        renderItems(container, allItems)
    }

    companion object {
        fun invokeDebugHotKey(dialog: PageConfigDialog) {
            // After one failed install the shared flag in BaseUIUtil stops every later attempt,
            // from any dialog.
            if (!BaseUIUtil.privateHotKeyAccessFailed) {
                try {
                    PrivateHotKeyManager.install(dialog.activity)
                } catch (e: Exception) {
                    BaseUIUtil.privateHotKeyAccessFailed = true
                    AppLogger.error("PrivateHotKeyManager access error: $e", e)
                }
            }
        }

        /**
         * The shared helper passed to addReportItemTo by every dialog.
         */
        val companion: ConfigDialogHelper = ConfigDialogHelper()
    }
}
