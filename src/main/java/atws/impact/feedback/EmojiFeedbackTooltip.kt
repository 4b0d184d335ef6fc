/*
 * Shows a tooltip, themed with the elevated background colour and inflated from the emoji layout,
 * that binds three icon views to like, dislike and suggestion values through bindIcon. The
 * tooltip's width wraps its content.
 */
package atws.impact.feedback

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams
import atws.app.R
import atws.shared.util.BaseUIUtil
import tooltip.ToolTipHandler
import tooltip.TooltipBase

class EmojiFeedbackTooltip(context: Context, toolTipData: ToolTipHandler.ToolTipData) : TooltipBase(
    context,
    toolTipData,
    BaseUIUtil.getThemeColor(context, R.attr.impact_elevated_background),
    R.layout.impact_emoji_tooltip
) {
    /**
     * All three views are found in the inflated tooltip and get the same toolTipData; only the
     * EmojIcon value differs between them.
     */
    init {
        val like = tooltipView().findViewById<View>(R.id.like)
        bindIcon(like, EmojIcon.LIKE, toolTipData)

        val doNotLike = tooltipView().findViewById<View>(R.id.do_not_like)
        bindIcon(doNotLike, EmojIcon.DISLIKE, toolTipData)

        val suggestion = tooltipView().findViewById<View>(R.id.suggestion)
        bindIcon(suggestion, EmojIcon.SUGGESSTION, toolTipData)
    }

    override fun measureWidth(width: Int): Int {
        return LayoutParams.WRAP_CONTENT
    }

}
