package atws.shared.orders.swap

import account.Account
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import contracts.SearchSections
import orders.OrderRulesResponse
import resources.StringIds
import resources.StringResources

/**
 * One side of the swap sheet: the contract sold (with the position) or bought, or the state the
 * side is in: loading, failed or still to select.
 */
class SwapOrderView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var m_swappedPosition: String? = null

    fun bindSwappedContract(activity: Activity, contract: SwapContractController.ContractData, rules: OrderRulesResponse) {
        text = StringResources.format(StringIds.swapSellSide, contract.position(), contract.displaySymbol(), contract.lastPrice() ?: rules.rules.price())
    }

    /**
     * The bought side sizes itself against the value of the position sold.
     */
    fun applySwappedContract(contract: SwapContractController.ContractData, rules: OrderRulesResponse, account: Account?) {
        m_swappedPosition = contract.position()
    }

    fun bindTargetContract(activity: Activity, account: Account?, contract: SwapContractController.ContractData, rules: OrderRulesResponse,
                           swapped: SwapContractController.ContractData?, swappedRules: OrderRulesResponse?, swappedLoaded: Boolean) {
        text = StringResources.format(StringIds.swapBuySide, contract.displaySymbol(), contract.lastPrice() ?: rules.rules.price())
    }

    fun setLoadingState(secType: SearchSections?) {
        text = StringResources.getString(StringIds.swapLoading)
    }

    fun setErrorState(conid: String?) {
        text = StringResources.format(StringIds.swapFailed, conid)
    }

    fun setSelectState(secType: SearchSections?) {
        text = StringResources.getString(StringIds.swapSelect)
    }
}
