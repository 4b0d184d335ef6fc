/*
 * Wraps AccessibilityManager queries and listener registration, and installs
 * AccessibilityDelegateCompat subclasses on views. Every function treats a null context or view as
 * a no-op, and isScreenReaderActive returns false for it. Six of the setters post the delegate
 * change to the view's queue, so it lands after work already queued. setReadingOrder and
 * appendSortDescription act at once. ViewCompat holds one delegate per view, so whichever setter
 * runs last decides the view's behaviour.
 */
package atws.shared.util

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityManager.AccessibilityStateChangeListener
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import atws.shared.ui.table.Column
import atws.shared.util.accessibility.ButtonAccessibilityDelegate
import atws.shared.util.accessibility.ColumnAccessibilityDelegate
import atws.shared.util.accessibility.ColumnSortAccessibilityDelegate
import atws.shared.util.accessibility.NoTooltipContentDescriptionAccessibilityDelegate
import atws.shared.util.accessibility.OrderedAccessibilityDelegate
import atws.shared.util.accessibility.PausedMarketDataAccessibilityDelegate
import resources.StringResources
import resources.StringIds

/**
 * This class helps to change accessibility behaviour for UI views.
 */

object AccessibilityHelper {
    @JvmStatic
    fun addAccessibilityListener(context: Context?, listener: AccessibilityStateChangeListener) {
        // The safe cast yields null when the service is missing or of another type, and
        // registration is then skipped.
        val accessibilityManager = context
            ?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        accessibilityManager?.addAccessibilityStateChangeListener(listener)
    }

    @JvmStatic
    fun isScreenReaderActive(context: Context?): Boolean {
        context ?: return false

        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        // Both conditions must hold: accessibility is on and at least one spoken-feedback service
        // is enabled, so a manager that is enabled with only non-spoken services gives false.
        return accessibilityManager?.let { am ->
            am.isEnabled && (am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).isNotEmpty())
        } ?: false
    }

    @JvmStatic
    fun removeAccessibilityListener(context: Context?, listener: AccessibilityStateChangeListener) {
        val accessibilityManager = context
            ?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        // Removal matches by listener instance, so pass the same object given to
        // addAccessibilityListener.
        accessibilityManager?.removeAccessibilityStateChangeListener(listener)
    }

    @JvmStatic
    fun setButtonAccessibility(view: View?) {
        // Posting runs the assignment on the view's UI thread after pending messages, so a later
        // direct delegate change can be overwritten by this one.
        view?.post { applyButtonDelegate(view) }
    }

    private fun applyButtonDelegate(view: View) {
        ViewCompat.setAccessibilityDelegate(view, ButtonAccessibilityDelegate())
    }

    @JvmStatic
    fun setColumnSortAccessibility(view: View?) {
        view?.post { applyColumnSortDelegate(view) }
    }

    private fun applyColumnSortDelegate(view: View) {
        ViewCompat.setAccessibilityDelegate(view, ColumnSortAccessibilityDelegate())
    }

    @JvmStatic
    fun setNoTooltipAccessibility(view: View?) {
        view?.post { applyNoTooltipDelegate(view) }
    }

    private fun applyNoTooltipDelegate(view: View) {
        ViewCompat.setAccessibilityDelegate(view, NoTooltipContentDescriptionAccessibilityDelegate())
    }

    // reset to the default behaviour
    @JvmStatic
    fun setDefaultAccessibility(view: View?) {
        view?.post { applyDefaultDelegate(view) }
    }

    private fun applyDefaultDelegate(view: View) {
        // A bare AccessibilityDelegateCompat overrides nothing and so falls through to the
        // platform's standard handling.
        ViewCompat.setAccessibilityDelegate(view, AccessibilityDelegateCompat())
    }

    @JvmStatic
    fun setReadingOrder(view: View?, idsOrderForScreenReader: List<Int>) {
        view ?: return
        // Ids not found under the view are skipped here, but the whole list, including them, still
        // goes to the ordered delegate.
        idsOrderForScreenReader.forEach { resId ->
            view.findViewById<View?>(resId)?.let { widgetView ->
                widgetView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO // excluded from the default traversal
            }
        }
        // Unlike the other setters this is not posted, so it replaces the delegate immediately.
        ViewCompat.setAccessibilityDelegate(view, OrderedAccessibilityDelegate(idsOrderForScreenReader))
    }

    @JvmStatic
    fun setPausedMarketDataAccessibility(view: View?) {
        view?.post { applyPausedMarketDataDelegate(view) }
    }

    private fun applyPausedMarketDataDelegate(view: View) {
        ViewCompat.setAccessibilityDelegate(view, PausedMarketDataAccessibilityDelegate())
    }

    @JvmStatic
    fun setColumnAccessibility(view: View?) {
        view?.post { applyColumnDelegate(view) }
    }

    private fun applyColumnDelegate(view: View) {
        ViewCompat.setAccessibilityDelegate(view, ColumnAccessibilityDelegate())
    }

    @JvmStatic
    fun appendSortDescription(view: View?, column: Column<*>) {
        view ?: return
        if (!column.isSortable()) {
            // column is not sortable -> no need to update its content description
            return
        }

        val sortDescription = view.contentDescription
        // Each call appends one more copy of the sortable suffix, space-separated, to whatever
        // description is current.
        view.contentDescription = "$sortDescription ${StringResources.getString(StringIds.sortableColumn)}"
    }
}
