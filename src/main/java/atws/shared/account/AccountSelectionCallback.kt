package atws.shared.account

import account.Account

/**
 * Told of the account chooser: the account picked, its closing, and which accounts it offers.
 */
interface AccountSelectionCallback {
    fun onChooserClosed()
    fun onAccountSelected(selected: Account?)
    fun allowedAccounts(): List<String>
}
