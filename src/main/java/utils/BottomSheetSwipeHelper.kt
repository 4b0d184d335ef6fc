package utils

import android.view.View
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A sheet is swiped down to close it, and never rests half open.
 */
class BottomSheetSwipeHelper {
    fun attach(fragment: DialogFragment, view: View) {
        (fragment.dialog as? BottomSheetDialog)?.behavior?.apply {
            skipCollapsed = true
            isHideable = true
        }
    }
}
