/*
 * Controller for the secondary contract, created by SwapSubscription.subscribeSecondary. Unlike
 * the primary one, it needs no position data. Instead it ties the allowed security type to the
 * subscription's stock flag.
 */
package swap

import account.Account

import atws.shared.orders.swap.SwapContractController

import text.StringUtils

import contracts.SearchSections

import resources.StringResources

import orders.OrderRulesResponse

import resources.StringIds

class SecondaryContractController(
        conidEx: String,
        private val subscription: SwapSubscription,
        account: Account?
) : SwapContractController(conidEx, account) {

    override fun onModelChanged() {
        subscription.getBottomSheetFragment()?.onDataModelChanged()
    }

    override fun validateRecordData(recordData: SwapRecordData, response: OrderRulesResponse?): String? {
        var error: String? = super.validateRecordData(recordData, response)
        // Swap checks run only when the base validation returned a null or empty message.
        if (!StringUtils.isNotEmpty(error)) {
            // A stock subscription demands a stock record; otherwise the type must be
            // swap-supported. For example, if isStock is true and the record is not a stock, the
            // result is swap_stock_required.
            if (subscription.isStock() && !SearchSections.isStock(recordData.getSecTypeValue())) {
                error = StringResources.getString(StringIds.swap_stock_required)
            } else if (!subscription.isStock() && !SearchSections.isSwapSupported(recordData.getSecTypeValue())) {
                error = StringResources.getString(StringIds.swap_unsupported_sec_type)
            } else {
                // Also turns an empty base message into null, so callers get null exactly when the
                // record is valid.
                error = null
            }
        }
        return error
    }
}
