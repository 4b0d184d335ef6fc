/*
 * Builds a tooltip whose content view shows a title, an optional primary text and a button, and
 * routes taps to the actions held in the TooltipData. The constructor hands the Tooltip base its
 * layout, background colour, placement and, only under the sub-flavor theme, an accent colour;
 * init then fills the views and wires the listeners. In button-only mode the primary text is
 * hidden and the button runs the primary action; otherwise the text runs the primary action and
 * the button runs the secondary one.
 */
package atws.shared.ui.tooltip

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import atws.shared.ui.TooltipData
import atws.shared.util.BaseUIUtil
import control.AppFeatures
import resources.ColorAttr
import resources.LayoutIds
import resources.ViewIds

open class ActionTooltip(context: Context, toolTipData: TooltipData) : Tooltip(
    context, LayoutIds.actionTooltip, null,
    BaseUIUtil.resolveColor(context, ColorAttr.tooltipBackground),
    toolTipData.placement(), false, null,
    true, if (AppFeatures.isSubFlavorTheme()) {
        BaseUIUtil.resolveColor(context, ColorAttr.tooltipAccent)
    } else null
) {
    init {
        // A clickable view consumes touches, so taps on the tooltip body are not passed to views
        // behind it.
        contentView().isClickable = true

        val tvTitle = contentView().findViewById<TextView>(ViewIds.tooltipTitle)
        tvTitle.text = toolTipData.title()

        val tvPrimary = contentView().findViewById<TextView>(ViewIds.tooltipPrimaryText)
        tvPrimary.text = toolTipData.primaryText()

        tvPrimary.visibility = if (!toolTipData.isButtonOnly()) View.VISIBLE else View.GONE

        if (!toolTipData.isButtonOnly()) {
            // The text gets a listener only when it is visible, so the primary action has exactly
            // one trigger in each mode.
            tvPrimary.setOnClickListener { onPrimaryClick(toolTipData, it) }
        }

        val btn = contentView().findViewById<Button>(ViewIds.tooltipButton)
        btn.text = toolTipData.buttonText()

        // without the primary text the button runs the primary action
        if (toolTipData.isButtonOnly()) {
            btn.setOnClickListener { onPrimaryButtonClick(toolTipData, it) }
        } else {
            btn.setOnClickListener { onSecondaryClick(toolTipData, it) }
        }
    }

    override fun getAnchorRect(anchor: View): Rect {
        val anchorGlobalRect = Rect()
        anchor.getGlobalVisibleRect(anchorGlobalRect)

        // The mask keeps only the vertical bits, so TOP or BOTTOM combined with a horizontal
        // gravity still matches; any other vertical gravity leaves the visible rectangle
        // unchanged.
        when (gravity() and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> anchorGlobalRect.bottom += Tooltip.ANCHOR_OFFSET
            Gravity.BOTTOM -> anchorGlobalRect.top -= Tooltip.ANCHOR_OFFSET
        }

        return anchorGlobalRect
    }

    override fun isFocusable(): Boolean = false

    companion object {
        fun onPrimaryClick(toolTipData: TooltipData, view: View) {
            // A null action makes the tap do nothing.
            toolTipData.primaryAction()?.invoke()
        }

        fun onPrimaryButtonClick(toolTipData: TooltipData, view: View) {
            toolTipData.primaryAction()?.invoke()
        }

        fun onSecondaryClick(toolTipData: TooltipData, view: View) {
            toolTipData.secondaryAction()?.invoke()
        }
    }
}
