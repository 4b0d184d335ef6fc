package atws.shared.orders.swap

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The swap's link to its disclosures, shown when the links are on.
 */
class SwapOrderLinksView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun bind(isFund: Boolean, enabled: Boolean, onDisclosures: () -> Unit) {
        visibility = if (enabled) VISIBLE else GONE
        setOnClickListener { onDisclosures() }
    }
}
