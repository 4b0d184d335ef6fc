package atws.activity.openaccount

import app.attrs.AppClient
import atws.shared.ui.AlertDialogFragment

/**
 * Tells the user that the account was approved; the positive button opens the link of the
 * notification's first action.
 */
class AccountApprovedDialog : AlertDialogFragment() {
    override fun onPositiveButton() {
        requireArguments().getString(urlArgKey())?.let { AppClient.getInstance().connectSimple(it, true) }
    }

    companion object {
        fun urlArgKey() = "account.approved.url"
    }
}
