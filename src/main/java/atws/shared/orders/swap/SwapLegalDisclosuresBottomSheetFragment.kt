/*
 * Shows a bottom sheet holding one padded text view with either the fund or the share disclosures.
 * The "fund" argument that showDisclosures sets decides which.
 */
package atws.shared.orders.swap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import atws.shared.ui.TwsBottomSheetDialogFragment
import resources.StringIds

/**
 * The swap's legal disclosures, of funds or of shares.
 */
class SwapLegalDisclosuresBottomSheetFragment : TwsBottomSheetDialogFragment() {
    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            // These padding values are raw pixels, not density-independent units.
            setPadding(48, 48, 48, 48)
            // The flag is read from the arguments, so a sheet the framework recreates shows the
            // same text.
            setText(if (requireArguments().getBoolean("fund")) StringIds.fundSwapDisclosures else StringIds.swapDisclosures)
        }

    companion object {
        @JvmStatic
        fun showDisclosures(manager: FragmentManager, isFund: Boolean) {
            SwapLegalDisclosuresBottomSheetFragment().apply { arguments = Bundle().apply { putBoolean("fund", isFund) } }
                .show(manager, "SwapLegalDisclosures")
        }
    }
}
