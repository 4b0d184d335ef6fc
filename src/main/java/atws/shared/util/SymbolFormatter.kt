package atws.shared.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import control.Record

/**
 * The symbol of a record with its badge after it.
 */
object SymbolFormatter {
    @JvmStatic
    fun hasBadge(record: Record): Boolean = BaseUIUtil.getSymbolBadge(null, record) != null

    /**
     * The ticker, then the badge in smaller letters.
     */
    @JvmStatic
    fun withBadge(context: Context, ticker: String, badge: String?): CharSequence {
        val text = SpannableStringBuilder(ticker)
        if (!badge.isNullOrEmpty()) {
            val start = text.length + 1
            text.append(' ').append(badge)
            text.setSpan(RelativeSizeSpan(0.7f), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }
}
