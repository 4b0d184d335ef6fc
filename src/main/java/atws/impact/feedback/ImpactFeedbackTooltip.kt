/*
 * Defines a one-item activity tooltip that points at the feedback icon and offers dismiss and
 * give-feedback buttons. The base ActivityTooltip takes its data from items(), createTooltip()
 * turns each item into a TitledFeedbackTooltip, and priorityLevel() reports 1, the same number
 * isFeedbackShown passes to isShown.
 */
package atws.impact.feedback

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.TextView
import atws.activity.base.BaseActivity
import atws.app.R
import atws.shared.ui.ActivityTooltip
import atws.shared.ui.TooltipData
import atws.shared.ui.tooltip.BaseTooltip
import atws.shared.ui.tooltip.Tooltip
import atws.shared.util.BaseUIUtil
import resources.StringResources

class ImpactFeedbackTooltip(
    activity: BaseActivity<*>,
    contentView: View
) : ActivityTooltip(activity, contentView) {
    override fun items(): List<TooltipData> {
        return tooltipItems
    }

    override fun isFocusable(): Boolean {
        return true
    }

    override fun createTooltip(toolTipData: TooltipData): Tooltip? {
        return TitledFeedbackTooltip(mActivity, toolTipData)
    }

    /**
     * Closes the tooltip first. Starts the form only when the activity is a BaseActivity;
     * otherwise only the close happens.
     */
    fun openFeedbackForm() {
        closeTooltip()
        if (mActivity is BaseActivity<*>) {
            (mActivity as BaseActivity<*>).startFeedbackForm(null)
        }
    }

    class TitledFeedbackTooltip(context: Context, tooltipData: TooltipData) :
        BaseTooltip(context, tooltipData) {
        /**
         * The two offsets mirror each other. In left-to-right layouts the start offset uses the
         * base end offset and the end offset is 0. Right-to-left layouts swap them, so the base
         * startOffset is never used.
         */
        override fun startOffset(anchorRect: Rect?, popupRect: Rect?): Int {
            return if (BaseUIUtil.isRtl()) 0 else super.endOffset(anchorRect, popupRect)
        }

        override fun endOffset(anchorRect: Rect?, popupRect: Rect?): Int {
            return if (BaseUIUtil.isRtl()) super.endOffset(
                anchorRect,
                popupRect
            ) else 0
        }

        override fun measureWidth(width: Int): Int {
            return LayoutParams.WRAP_CONTENT
        }

        init {
            val title = tooltipView().findViewById<TextView>(R.id.title)
            title.visibility = View.VISIBLE
            // The backslash stops Kotlin from treating ${mobileTws} as a template, so that literal
            // text is passed as the format argument.
            title.text =
                StringResources.getFormattedString(R.string.IMPACT_FEEDBACK_TOOLTIP_TITLE_2, "\${mobileTws}")
        }
    }

    private val priority: Int = 1
    override fun priorityLevel(): Int {
        return priority
    }

    /**
     * The two lambdas follow the two button labels in the same order: closeTooltip comes after the
     * dismiss label, and openFeedbackForm comes after the give-feedback label.
     */
    private val tooltipItems: List<TooltipData> =
        listOf(
            TooltipData(
                R.id.impact_feedback_icon,
                StringResources.getFormattedString(R.string.IMPACT_FEEDBACK_TOOLTIP_DESCRIPTION_2, "\${mobileTws}"),
                StringResources.getString(R.string.DISMISS_LABEL),
                StringResources.getString(R.string.IMPACT_GIVE_FEEDBACK),
                Gravity.TOP or Gravity.END,
                true,
                { closeTooltip() },
                { openFeedbackForm() },
                "Feedback icon"
            )
        )

    companion object {
        @JvmStatic
        fun isFeedbackShown(savedInstanceState: Bundle): Boolean {
            return isShown(savedInstanceState, 1)
        }
    }
}
