package impactui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import atws.app.R
import atws.impact.promo.ImpactPromoWebAppType
import atws.shared.ui.TwsBottomSheetDialogFragment
import control.AppContext

/**
 * The options permission's sheets: the promotion of a type (ask for the permission, or the request
 * is pending), or the fallback when neither can be told.
 */
class ImpactBottomSheetDialog : TwsBottomSheetDialogFragment() {

    /**
     * What runs for each state of the account's options permission: it may be asked for, its
     * request is pending, or the state is unknown.
     */
    class InitParams(val requestPermissions: Runnable, val requestPending: Runnable, val fallback: Runnable)

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.impact_message_sheet, container, false)
        val type = arguments?.getString(TYPE)?.let { ImpactPromoWebAppType.valueOf(it) }
        view.findViewById<TextView>(R.id.sheet_title).setText(type?.titleId ?: R.string.IMPACT_OPTIONS_FALLBACK_TITLE)
        view.findViewById<TextView>(R.id.sheet_message).setText(type?.messageId ?: R.string.IMPACT_OPTIONS_FALLBACK_MESSAGE)
        val button = view.findViewById<TextView>(R.id.sheet_button)
        if (type?.requestsPermission == true) {
            button.setText(R.string.IMPACT_OPTIONS_REQUEST_BUTTON)
            button.setOnClickListener {
                requestState("request") {}
                dismiss()
            }
        } else {
            button.setText(android.R.string.ok)
            button.setOnClickListener { dismiss() }
        }
        return view
    }

    companion object {
        const val TAG = "ImpactBottomSheetDialog"
        private const val TYPE = "impact.promo.type"

        /**
         * Asks the server for the state of the current account's options permission and runs the
         * params' callback for it; without an account or an answer, the fallback.
         */
        fun showOptionsPermissions(activity: AppCompatActivity, params: InitParams) {
            if (activity.isFinishing || AppContext.instance().currentAccount() == null) {
                params.fallback.run()
                return
            }
            requestState(null) { state ->
                when (state) {
                    "none" -> params.requestPermissions.run()
                    "pending" -> params.requestPending.run()
                    else -> params.fallback.run()
                }
            }
        }

        private fun requestState(action: String?, onState: (String?) -> Unit) {
            val account = AppContext.instance().currentAccount() ?: return
            val request = linkedMapOf("type" to "optionsPermission", "account" to account.accountId)
            action?.also { request["action"] = it }
            AppContext.instance().sendRequest(request) { response -> onState(response.data()["state"]) }
        }

        @JvmStatic
        fun showPromo(manager: FragmentManager, type: ImpactPromoWebAppType) {
            ImpactBottomSheetDialog().apply { arguments = Bundle().apply { putString(TYPE, type.name) } }.show(manager, TAG)
        }

        @JvmStatic
        fun showFallback(manager: FragmentManager) {
            ImpactBottomSheetDialog().show(manager, TAG)
        }
    }
}
