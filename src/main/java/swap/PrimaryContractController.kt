/*
 * Controller for the primary contract of a swap, created by SwapSubscription.subscribePrimary and
 * then started there. It forwards model changes to the subscription's bottom sheet and adds swap
 * checks on top of the base validation. It reports the contract as loaded only when the base check
 * passes and all four position strings are present.
 */
package swap

import account.Account

import atws.shared.orders.swap.SwapContractController

import text.StringUtils

import contracts.SearchSections

import resources.StringResources

import orders.OrderRulesResponse

import portfolio.PositionUtil as PositionUtils

import resources.StringIds

import utils.AppLogger

class PrimaryContractController(
        conidEx: String,
        private val subscription: SwapSubscription,
        account: Account?
) : SwapContractController(conidEx, account) {

    override fun onModelChanged() {
        // Null-checked call: if no bottom sheet fragment is attached, the change is not delivered.
        subscription.getBottomSheetFragment()?.onDataModelChanged()
    }

    override fun validateRecordData(recordData: SwapRecordData, response: OrderRulesResponse?): String? {
        // Base validation runs first; any non-empty message it returns is passed back and the swap
        // checks below are skipped.
        super.validateRecordData(recordData, response).let {
            if (StringUtils.isNotEmpty(it)) return it
        }

        when {
            // Only non-stock subscriptions must have a security type that SearchSections accepts
            // for swaps; a stock subscription skips this check.
            !subscription.isStock() && !SearchSections.isSwapSupported(recordData.getSecTypeValue()) -> return StringResources.getString(StringIds.swap_unsupported_sec_type)
            // Checks the formatted independent position, one of the four values isContractLoaded
            // requires. Reaching else means every check passed, so null signals a valid record.
            !PositionUtils.isValidPosition(recordData.getFormattedIndependentPosition()) -> return StringResources.getString(StringIds.swap_invalid_position)
            else -> return null
        }
    }

    override fun isContractLoaded(logIfNot: Boolean): Boolean {
        // Both parts must hold, and && short-circuits, so the position strings are read only when
        // the base load check passes.
        val loaded = super.isContractLoaded(logIfNot) // we need position for primary only
                && StringUtils.allNotEmpty(getRecordData().getPosition(), getRecordData().getFormattedPosition(), getRecordData().getIndependentPosition(), getRecordData().getFormattedIndependentPosition())

        // Logs only when asked to and not loaded, listing all four position values so the empty
        // one can be spotted.
        if (!loaded && logIfNot) {
            AppLogger.log("isContractLoaded: not loaded. position=${getRecordData().getPosition()}, formattedPosition=${getRecordData().getFormattedPosition()}, independentPosition=${getRecordData().getIndependentPosition()}, formattedIndependentPosition=${getRecordData().getFormattedIndependentPosition()}")
        }
        return loaded
    }
}
