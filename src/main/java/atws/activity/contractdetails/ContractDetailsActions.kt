package atws.activity.contractdetails

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import activity.ActivityTracker
import atws.activity.orders.LorreVikActivity
import atws.activity.orders.OrderEditFragment
import atws.app.R
import atws.shared.activity.base.RoRwSwitchLogic
import atws.shared.ui.component.Toasts
import contractdetails.ContractDetailsData
import control.Record
import portfolio.PortfolioAllocation

/**
 * The contract details' actions on a position: they open their screens with the contract.
 */
object ContractDetailsActions {
    /**
     * The exit strategy of the position (of the partition's account, where one is named): its exits
     * go against the position's side.
     */
    @JvmStatic
    fun openLorreVik(fragment: Fragment, record: Record?, data: ContractDetailsData?, allocationId: String?) {
        record ?: return
        val intent = Intent(fragment.requireContext(), LorreVikActivity::class.java)
                .putExtra(OrderEditFragment.EXTRA_CONIDEX, record.conidExch())
                .putExtra(OrderEditFragment.EXTRA_SIDE, if (record.isLong()) 'B' else 'S')
                .putExtra(LorreVikActivity.EXTRA_PORTFOLIO_KEY, allocationId ?: record.account()?.accountId)
        data?.let { intent.putExtra("atws.contractdetails.data", it) }
        // Its exits are orders: a read-only session asks for the full login first.
        RoRwSwitchLogic.startOrCallback(fragment.requireActivity()) { context -> context.startActivity(intent) }
    }

    /**
     * The roll of the position to a later expiry: the app has no screen for it yet.
     */
    @JvmStatic
    fun openRoll(fragment: Fragment, record: Record?, closePosition: Boolean) {
        Toasts.showNotAvailable(fragment.requireContext(), R.string.ROLL_POSITION)
    }

    /**
     * The order entry of the whole position (or the partition's slice) on the side given.
     *
     * @param fromContractDetails the order entry opens over the contract details.
     */
    @JvmStatic
    fun closePosition(fragment: Fragment, record: Record?, allocation: PortfolioAllocation?, data: ContractDetailsData?, side: Char, fromContractDetails: Boolean) {
        record ?: return
        val size = (allocation?.position() ?: record.position())?.replace(",", "")?.toDoubleOrNull() ?: 0.0
        val intent = Intent(fragment.requireContext(), ActivityTracker.activityClasses().orderEntryActivity())
                .putExtra(OrderEditFragment.EXTRA_CONIDEX, record.conidExch())
                .putExtra(OrderEditFragment.EXTRA_SIDE, side)
                .putExtra(OrderEditFragment.EXTRA_SIZE, Math.abs(size))
        data?.let { intent.putExtra("atws.contractdetails.data", it) }
        // A read-only session asks for the full login first, and the order entry opens after it.
        RoRwSwitchLogic.startOrCallback(fragment.requireActivity()) { context -> context.startActivity(intent) }
    }

    /**
     * The screen of the class with the contract, or the answer that the app does not have it.
     */
    @JvmStatic
    fun openActivity(fragment: Fragment, record: Record?, data: ContractDetailsData?, screen: Class<out Activity>, extras: android.os.Bundle?) {
        val intent = Intent(fragment.requireContext(), screen).putExtra(OrderEditFragment.EXTRA_CONIDEX, record?.conidExch())
        data?.let { intent.putExtra("atws.contractdetails.data", it) }
        extras?.let { intent.putExtras(it) }
        fragment.startActivity(intent)
    }
}
