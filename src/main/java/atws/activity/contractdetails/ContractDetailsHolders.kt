package atws.activity.contractdetails

import android.os.Bundle
import contract.SecType
import contractdetails.ContractDetailsData

/**
 * The part of the contract details of the fragment's arguments: the contract of their
 * "atws.contractdetails.data".
 */
fun ContractDetailsHolder(arguments: Bundle): ContractDetailsHolder {
    val data = arguments.getSerializable("atws.contractdetails.data") as ContractDetailsData
    return object : ContractDetailsHolder {
        override fun record() = data.record()

        override fun contractSelected() = data
    }
}

/**
 * The section's view of the position: what it shows and what it tells the header.
 */
interface PositionFragmentCallbacks {
    /**
     * The section opens (forward) or comes back from another screen.
     */
    fun childNavigation(forward: Boolean)

    /**
     * Starts the screens of the section's actions in the read-write session.
     */
    fun roRwSwitchLogic(): atws.shared.activity.base.RoRwSwitchLogic
}

/**
 * The position as the section's rows show it: its size without the decimals of a whole number.
 */
object PositionFormatter {
    @JvmStatic
    fun formatPosition(record: control.Record): String = portfolio.PortfolioUtils.formatSize(record.position())
}
