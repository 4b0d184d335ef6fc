package atws.impact.contractdetails3.sections

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseActivity
import atws.activity.contractdetails.BottomSheetToHeaderViewModel
import atws.activity.contractdetails.ContractDetailsBasePositionFragment
import atws.app.R
import atws.shared.activity.base.ActivityState
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.base.ContextProvider
import atws.shared.activity.base.RoRwSwitchLogic

/**
 * The contract details' section of the account's position in the contract and its P&L, with the
 * position's actions; by partition where the portfolio is partitioned. The header of the contract
 * details (the parent fragment) hears of it through ContractDetailsPositionFragment.HeaderViewModel.
 */
class ContractDetailsPositionFragment :
        ContractDetailsBasePositionFragment<ContractDetailsBasePositionFragment.PositionSubscription, ContractDetailsPositionFragment.HeaderViewModel>() {
    private var roRwSwitchLogic: RoRwSwitchLogic? = null

    override fun headerViewModelClass() = HeaderViewModel::class.java

    override fun positionHolderLayoutId() = R.layout.contract_details_position_holder

    override fun partitionHeaderLayoutId() = R.layout.contract_details_partition_header

    override fun partitionHolderLayoutId() = R.layout.contract_details_partition_holder

    override fun createPositionWrapper(containerView: View, inflater: LayoutInflater) = PositionWrapper(containerView, inflater)

    override fun createPartitionWrapper(containerView: View, inflater: LayoutInflater, allocationId: String) =
            PartitionWrapper(containerView, inflater, allocationId)

    override fun buttonsDecoration(): RecyclerView.ItemDecoration? = null

    override fun roRwSwitchLogic(): RoRwSwitchLogic {
        return roRwSwitchLogic ?: RoRwSwitchLogic(object : ContextProvider {
            override fun getActivity(): Activity? = this@ContractDetailsPositionFragment.activity

            override fun createSubscriptionKey(): BaseSubscription.SubscriptionKey = this@ContractDetailsPositionFragment.createSubscriptionKey()

            override fun states(): ActivityState = (activity as? BaseActivity<*>)?.states() ?: ActivityState.CREATED

            override fun roRwSwitchLogic() = this@ContractDetailsPositionFragment.roRwSwitchLogic()
        }).also { roRwSwitchLogic = it }
    }

    override fun onDestroyGuarded() {
        roRwSwitchLogic?.unregister()
        roRwSwitchLogic = null
    }

    override fun loggerName() = "ContractDetailsPositionFragment"

    /**
     * The position and its P&L as the contract details' header reads them.
     */
    class HeaderViewModel : BottomSheetToHeaderViewModel()
}
