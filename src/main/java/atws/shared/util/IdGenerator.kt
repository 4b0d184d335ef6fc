/*
 * Builds identifiers of the form formatted-date, lowercased account, per-process counter (e.g.
 * "ABC" on the third call ends in "-abc-3"), and formats amounts with a leading "$" for USD or a
 * trailing currency code.
 */
package atws.shared.util

import java.util.Date
import java.util.Locale
import utils.DateFormatter
import utils.NumberUtils

class IdGenerator {

    companion object {
        private var counter = 0

        fun nextId(account: String): String = "${DateFormatter.format(Date())}-${account.lowercase(Locale.ENGLISH)}-${++counter}"


        fun formatAmount(amount: Double?, currency: String?): String =
            if ("USD" == currency) "$${NumberUtils.format(amount)}"
            else "${NumberUtils.format(amount)} ${currency}"
    }
}
