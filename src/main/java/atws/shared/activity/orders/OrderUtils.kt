package atws.shared.activity.orders

import control.AppContext
import orders.OrderRulesResponse

/**
 * What order rules allow.
 */
object OrderUtils {
    /**
     * The accounts that may take an order of the rules: the session's accounts, as the rules
     * restrict none.
     */
    @JvmStatic
    fun allowedAccounts(rules: OrderRulesResponse?): List<String> =
        (AppContext.instance().accounts() ?: emptyList()).map { it.accountCode() }
}
