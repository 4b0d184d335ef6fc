package atws.activity.contractdetails

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import atws.app.R
import atws.shared.ui.TwsBottomSheetDialogFragment

/**
 * Asks which side of the position to close: its calls or its puts. The choice goes to the parent's
 * "CloseSideBottomSheet.PLACE_ORDER_REQUEST_ID" result ("CloseSideBottomSheet.IS_PUTS"); the sheet's
 * end to "CloseSideBottomSheet.DISMISS_REQUEST_ID".
 */
class CloseSideBottomSheet : TwsBottomSheetDialogFragment() {
    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.close_side_sheet, container, false)
        view.findViewById<View>(R.id.close_side_calls).setOnClickListener { placeOrder(false) }
        view.findViewById<View>(R.id.close_side_puts).setOnClickListener { placeOrder(true) }
        return view
    }

    private fun placeOrder(isPuts: Boolean) {
        parentFragmentManager.setFragmentResult("CloseSideBottomSheet.PLACE_ORDER_REQUEST_ID", bundleOf("CloseSideBottomSheet.IS_PUTS" to isPuts))
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        parentFragmentManager.setFragmentResult("CloseSideBottomSheet.DISMISS_REQUEST_ID", Bundle())
    }
}
