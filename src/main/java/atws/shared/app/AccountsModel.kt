package atws.shared.app

import account.Account
import control.AppContext
import utils.AccountId
import utils.ResultCallback

/**
 * The session's accounts and which of them orders default to: the current account, else the
 * first of the session's.
 */
class AccountsModel private constructor() {

    class AccountsResult(private val accounts: List<Account>, private val defaultAccount: Account?) {
        fun accounts(): List<Account> = accounts
        fun defaultAccount(): Account? = defaultAccount
    }

    class AccountResult(private val account: Account?, private val userChoice: Boolean) {
        fun account(): Account? = account
        fun isUserChoice(): Boolean = userChoice
    }

    private fun defaultAccount(): Account? {
        val context = AppContext.instance()
        return context.currentAccount() ?: context.accounts()?.firstOrNull()
    }

    /**
     * Runs the action with the model once the session has its accounts; else the fallback.
     */
    fun runWhenReady(action: (AccountsModel) -> Unit, fallback: () -> Unit) {
        if (AppContext.instance().hasAccount()) action(this) else fallback()
    }

    fun onAvailable(action: (AccountsModel) -> Unit) {
        runWhenReady(action) {}
    }

    fun requestDefaultAccount(callback: AccountId<ResultCallback<AccountsResult>>, force: Boolean) {
        val accounts = AppContext.instance().accounts() ?: emptyList()
        callback.orElse(null)?.let { if (accounts.isEmpty()) it.fail("No accounts") else it.done(AccountsResult(accounts, defaultAccount())) }
    }

    /**
     * The account orders go to; the user's choice when it is the current account.
     */
    fun requestDefaultTradeAccount(callback: AccountId<ResultCallback<AccountResult>>, force: Boolean) {
        val account = defaultAccount()
        callback.orElse(null)?.let { if (account == null) it.fail("No accounts") else it.done(AccountResult(account, AppContext.instance().currentAccount() != null)) }
    }

    companion object {
        private val INSTANCE = AccountsModel()

        @JvmStatic
        fun instance(): AccountsModel = INSTANCE

        @JvmStatic
        fun instanceHolder(): AccountsModel = INSTANCE
    }
}
