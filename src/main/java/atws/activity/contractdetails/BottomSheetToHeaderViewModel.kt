package atws.activity.contractdetails

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * What the position section tells the contract details' header: the position, its P&L and the
 * position's note.
 */
open class BottomSheetToHeaderViewModel : ViewModel() {
    private val positionInfo = MutableLiveData<PositionInfo?>()
    private val pnlInfo = MutableLiveData<PnlInfo?>()
    private val tooltip = MutableLiveData<String?>()

    fun positionInfo(): MutableLiveData<PositionInfo?> = positionInfo

    /**
     * Null while the daily P&L is not shown.
     */
    fun pnlInfo(): MutableLiveData<PnlInfo?> = pnlInfo

    fun tooltip(): MutableLiveData<String?> = tooltip

    /**
     * @param allocationMode the position shows by partition.
     */
    data class PositionInfo(val position: String?, val allocationMode: Boolean)

    /**
     * @param direction the change's direction: 1 up, 6 down.
     */
    data class PnlInfo(val dailyPnl: String?, val dailyPnlPercent: String?, val unrealizedPnlPercent: String?, val totalReturnPercent: String?,
                       val realizedPnlPercent: String?, val averagePrice: String?, val direction: Int, val marketValue: String?,
                       val delayed: Boolean, val currency: String?)
}
