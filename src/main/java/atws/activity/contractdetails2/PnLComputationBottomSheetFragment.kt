package atws.activity.contractdetails2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import atws.app.R
import atws.shared.ui.TwsBottomSheetDialogFragment
import control.AppContext
import resources.StringResources
import java.util.Locale

/**
 * How a value of the position is computed from its record: "A" the average price (the cost basis
 * over the size), "U" the unrealized P&L (the last price less the average price, times the size),
 * "D" the daily P&L (the last price less the prior close, times the size). The account names the
 * partition whose values these are; null for the whole position.
 */
class PnLComputationBottomSheetFragment : TwsBottomSheetDialogFragment() {
    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.pnl_computation_sheet, container, false)
        val args = requireArguments()
        val record = AppContext.instance().findRecord(args.getString(CONIDEX))
        val size = record?.position()?.replace(",", "")?.toDoubleOrNull()
        val average = record?.averagePrice()?.toDoubleOrNull()
        val last = record?.lastPrice()?.toDoubleOrNull()
        val close = last?.let { l -> record.netChange().toDoubleOrNull()?.let { l - it } }
        val (title, text) = when (args.getString(FIELD_ID)) {
            "A" -> R.string.AVG_PRICE to formula(record?.costBasis(), "/", size, record?.averagePrice())
            "U" -> R.string.UNREALIZED_PNL to formula(last?.let { a -> average?.let { money(a - it) } }, "×", size, record?.unrealizedPnl())
            else -> R.string.DAILY_PNL to formula(last?.let { a -> close?.let { money(a - it) } }, "×", size, record?.dailyPnl())
        }
        view.findViewById<TextView>(R.id.pnl_computation_title).text = StringResources.getString(title)
        view.findViewById<TextView>(R.id.pnl_computation_text).text = text
        view.findViewById<TextView>(R.id.pnl_computation_account).text = args.getString(ACCOUNT) ?: ""
        return view
    }

    private fun formula(left: String?, operator: String, size: Double?, result: String?): String =
            if (left == null || size == null || result == null) "" else "$left $operator ${size.toBigDecimal().stripTrailingZeros().toPlainString()} = $result"

    private fun money(value: Double) = String.format(Locale.US, "%.2f", value)

    companion object {
        private const val FIELD_ID = "atws.pnl.computation.field"
        private const val CONIDEX = "atws.activity.conidExchange"
        private const val ACCOUNT = "atws.pnl.computation.account"

        @JvmStatic
        fun newInstance(fieldId: String, conidExch: String, account: String?): PnLComputationBottomSheetFragment {
            val sheet = PnLComputationBottomSheetFragment()
            sheet.arguments = bundleOf(FIELD_ID to fieldId, CONIDEX to conidExch, ACCOUNT to account)
            return sheet
        }
    }
}
