package atws.shared.activity.orders

import account.Account
import control.AppContext

/**
 * Which accounts may take an order, and which of them an order starts with.
 */
object OrderAccountUtils {

    /**
     * The session's accounts, of those the rules allow when they name any.
     */
    @JvmStatic
    fun getOrderAccounts(allowed: List<String>?): List<Account> =
        (AppContext.instance().accounts() ?: emptyList()).filter { allowed == null || allowed.contains(it.accountCode()) }

    /**
     * The preferred account when it may take the order (a screen opened for a contract keeps the
     * current one), else the model's default, else the first account.
     */
    @JvmStatic
    fun getOrderDefaultAccount(accounts: List<Account>, preferred: Account?, modelDefault: Account?, openedForContract: Boolean, allocation: Boolean, group: String?): Account? {
        val find = { account: Account? -> accounts.firstOrNull { it.accountCode() == account?.accountCode() } }
        return (if (openedForContract) find(preferred) ?: find(modelDefault) else find(modelDefault) ?: find(preferred)) ?: accounts.firstOrNull()
    }
}
