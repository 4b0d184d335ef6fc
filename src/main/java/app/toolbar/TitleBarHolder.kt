/*
 * Wraps a layout holding two title areas, found by the ids source and target, and keeps both title
 * labels showing the same text. It also exposes the source toolbar's context and its
 * navigation-view click listener.
 */
package app.toolbar

import android.content.Context
import android.view.View
import android.widget.TextView

import atws.app.R
import atws.shared.ui.TwsToolbar

class TitleBarHolder(titleView: View) {

    private val titleLabel: TextView
    private val toolbar: TwsToolbar
    private val targetTitleLabel: TextView

    init {
        this.toolbar = titleView.findViewById(R.id.source) as TwsToolbar
        this.titleLabel = toolbar.findViewById(R.id.titleLabelTextView) as TextView
        titleLabel.setTextAppearance(R.style.BigTitleTextAppearance)
        this.targetTitleLabel = (titleView.findViewById(R.id.target) as View)
            .findViewById(R.id.titleLabelTextView) as TextView
    }

    fun getContext() = toolbar.context as Context

    fun setNavigationClickListener(listener: View.OnClickListener?) {
        toolbar.getNavigationView().setOnClickListener(listener)
    }

    /**
     * Writes the same text to both labels so the two title areas always match. Only the source
     * label gets the big title style, in init.
     */
    fun setTitle(titleText: CharSequence) {
        titleLabel.text = titleText
        targetTitleLabel.text = titleText
    }
}
