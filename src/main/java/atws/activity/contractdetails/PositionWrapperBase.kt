package atws.activity.contractdetails

import android.view.View
import androidx.core.graphics.ColorUtils
import atws.app.R
import atws.shared.ui.component.PrivacyDisplayMode
import atws.shared.util.BaseUIUtil
import control.AppContext
import control.Record
import palette.PaletteColors
import portfolio.PortfolioUtils
import rows.PnlRow

/**
 * The rows of a position: size, average price, market value, daily, unrealized and realized P&L
 * and cost basis, each where the layout has it; the P&L in the colours of its sign.
 */
open class PositionWrapperBase(private val rowsView: View) {
    private var boundRecord: Record? = null
    private val positionRow = PnlRow(rowsView, R.id.pos_size, R.string.POSITION, PrivacyDisplayMode.NORMAL)
    private val avgPriceRow = row(R.id.avg_px, R.string.AVG_PRICE)
    private val marketValueRow = PnlRow(rowsView, R.id.mkt_value, R.string.MARKET_VALUE, PrivacyDisplayMode.HIDE)
    private val dailyPnlRow = row(R.id.daily_pnl, R.string.DAILY_PNL)
    private val unrealizedPnlRow = PnlRow(rowsView, R.id.unrl_pnl, R.string.UNREALIZED_PNL, PrivacyDisplayMode.HIDE)
    private val realizedPnlRow = row(R.id.rlzd_pnl, R.string.REALIZED_PNL)
    private val costBasisRow = row(R.id.cost_basis, R.string.COST_BASIS)
    private val upTextColor = BaseUIUtil.resolveAttrColor(rowsView.context, R.attr.tickUpColor)
    private val downTextColor = BaseUIUtil.resolveAttrColor(rowsView.context, R.attr.tickDownColor)
    val frozenTextColor = BaseUIUtil.resolveAttrColor(rowsView.context, R.attr.secondary_text)
    // the backgrounds: the text's colours, faint
    val upBackgroundColor = ColorUtils.setAlphaComponent(upTextColor, 0x33)
    val downBackgroundColor = ColorUtils.setAlphaComponent(downTextColor, 0x33)
    val frozenBackgroundColor = ColorUtils.setAlphaComponent(frozenTextColor, 0x33)
    private val primaryTextColor = BaseUIUtil.resolveAttrColor(rowsView.context, R.attr.primary_text)

    private fun row(id: Int, labelId: Int): PnlRow? =
            if (rowsView.findViewById<View?>(id) == null) null else PnlRow(rowsView, id, labelId, PrivacyDisplayMode.HIDE)

    fun positionRow() = positionRow
    fun avgPriceRow() = avgPriceRow
    fun marketValueRow() = marketValueRow
    fun dailyPnlRow() = dailyPnlRow
    fun unrealizedPnlRow() = unrealizedPnlRow
    fun realizedPnlRow() = realizedPnlRow

    /**
     * The rows follow the record; a newly bound record tells the row so.
     */
    fun bindRecord(record: Record?) {
        val changed = boundRecord !== record
        boundRecord = record
        onRecordChanged(record?.conidExch(), changed)
    }

    /**
     * The record's values came or changed.
     */
    open fun onRecordChanged(value: String?, changed: Boolean) {
        val color = titleColorOverride()
        if (color != Int.MIN_VALUE) {
            positionRow.setLabelColor(color)
        }
    }

    /**
     * The colour of the position's label; Int.MIN_VALUE keeps the theme's.
     */
    open fun titleColorOverride(): Int = primaryTextColor

    /**
     * Shows the record's position.
     *
     * @param direction the change's direction: 1 up, 6 down.
     */
    open fun update(record: Record?, direction: Int) {
        bindRecord(record)
        if (record != null) {
            updateValues(record, direction, PositionFormatter.formatPosition(record), record.averagePrice(), record.marketValue(), record.dailyPnl(),
                    record.unrealizedPnl(), record.costBasis(), record.realizedPnl())
        }
    }

    open fun updateValues(record: Record, direction: Int, position: String?, averagePrice: String?, marketValue: String?, dailyPnl: String?,
                          unrealizedPnl: String?, costBasis: String?, realizedPnl: String?) {
        val frozen = record.hasFrozenData() && !AppContext.instance().allowedFeatures().frozenPnlAllowed()
        positionRow.setValue(position)
        avgPriceRow?.setValue(averagePrice)
        marketValueRow.setValue(marketValue)
        costBasisRow?.setValue(costBasis)
        for ((row, value) in listOf(dailyPnlRow to dailyPnl, unrealizedPnlRow to unrealizedPnl, realizedPnlRow to realizedPnl)) {
            row?.setValue(value)
            val background = if (!useBackgroundColors()) PaletteColors.NONE else if (frozen) frozenBackgroundColor else if (direction == 1) upBackgroundColor else downBackgroundColor
            row?.setColors(if (frozen) frozenTextColor else pnlTextColor(direction == 6, value), background)
        }
    }

    /**
     * The P&L values show on the background of the price's direction.
     */
    open fun useBackgroundColors() = false

    /**
     * A loss shows red, a gain green; a value without sign takes the price's direction.
     */
    fun pnlTextColor(isDown: Boolean, value: String?): Int = when {
        value == null || !PortfolioUtils.isNotZero(value) -> primaryTextColor
        value.startsWith("-") -> downTextColor
        value.startsWith("+") || Character.isDigit(value[0]) -> upTextColor
        isDown -> downTextColor
        else -> upTextColor
    }
}
