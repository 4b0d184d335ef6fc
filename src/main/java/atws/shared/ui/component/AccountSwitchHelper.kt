package atws.shared.ui.component

import account.Account
import android.content.Context
import control.AppContext

/**
 * Switches the session's current account; its listeners hear of it.
 */
class AccountSwitchHelper {
    companion object {
        fun switchAccount(account: Account?, notify: Boolean, context: Context?) {
            if (!Account.isEmpty(account)) {
                AppContext.instance().setCurrentAccount(account)
            }
        }
    }
}
