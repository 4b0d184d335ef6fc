/*
 * Shows a disclaimer message in a bottom sheet, with an OK button that dismisses it. newInstance
 * stores the message in the arguments under a private key, and onViewCreated reads it back and
 * sets it as spannable text. Because of that, the dialog has to be created through newInstance.
 */
package atws.impact.fyi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import atws.app.R
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.BaseUIUtil

class ImpactDisclaimerBottomSheetDialog : TwsBottomSheetDialogFragment() {
    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.impact_fyi_disclaimer_bottom_sheet_dialog_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ok_button).setOnClickListener { dismiss() }
        // requireArguments throws if the fragment has no arguments. getString returns null if the
        // key is absent, and that null is then passed to toSpannable.
        val message = requireArguments().getString(BUNDLE_KEY_DISCLAIMER_MESSAGE)

        val disclaimerText = view.findViewById<TextView>(R.id.fyi_disclaimer_text)
        disclaimerText.setText(BaseUIUtil.toSpannable(message), TextView.BufferType.SPANNABLE)

    }

    companion object {
        private const val BUNDLE_KEY_DISCLAIMER_MESSAGE = "BUNDLE_KEY_DISCLAIMER_MESSAGE"

        fun newInstance(disclaimerMessage: String): TwsBottomSheetDialogFragment {
            val fragment = ImpactDisclaimerBottomSheetDialog()
            val args = Bundle()
            args.putString(BUNDLE_KEY_DISCLAIMER_MESSAGE, disclaimerMessage)
            fragment.arguments = args
            return fragment
        }
    }
}
