/*
 * Shows an option's implied volatility percentile as a read-only, right-aligned table column. The
 * column asks for the implied-volatility market data field, and both the column and its cell
 * holder read the percentile text from the row record. The cell holder fills only the first text
 * view of a two-line layout, blanks the second line, and never takes part in data binding or
 * selection.
 */
package app.impact.columns

import android.view.Gravity
import android.view.View
import android.widget.TextView
import atws.app.R
import atws.shared.ui.table.CellHolder
import atws.shared.ui.table.TableCellHolder
import atws.shared.ui.table.TableColumn
import resources.StringResources
import control.Record
import control.RecordRow
import cells.CellData
import marketdata.MarketDataFields
import rows.RowData

/**
 * Displays implied volatility percentile.
 */
class ImpactIvPercentileColumn(columnId: String, width: Int) :
    TableColumn(columnId, width, Gravity.END, R.id.COLUMN_1, arrayOf(StringResources.getString(R.string.OPTION_IV_PERCENTILE_))) {

    /**
     * Only this field is requested; the percentile text itself comes from the record, not from
     * this field code.
     */
    override fun fieldCodes() = arrayOf(MarketDataFields.OPT_IMPL_VOL)

    /**
     * The record must be a Record, or the cast throws ClassCastException; a null result is turned
     * into an empty string by the cell holder.
     */
    override fun getText(record: RecordRow): String? {
        return (record as Record).impliedVolPercentile()
    }

    override fun createCellHolder(view: View): CellHolder<out CellData<*, *>, *> =
        IvPercentileCellHolder(view, this, width())

    /**
     * A null view is ignored; otherwise the header takes the column title and the column's
     * gravity.
     */
    override fun applyToView(view: TextView?) {
        if (view != null) {
            view.text = title()
            view.gravity = gravity()
        }
    }

    init {
        setCellLayout(R.layout.impact_column_cell_double_noprivacy)
        setHeaderLayout(R.layout.impact_table_header_cell)
    }

    class IvPercentileCellHolder(view: View, private val column: ImpactIvPercentileColumn, width: Int) :
        TableCellHolder(view, R.id.text1, width) {

        init {
            // The layout has two text lines but this column uses one, so the second is cleared.
            val text2 = view.findViewById<TextView>(R.id.text2)
            text2.text = ""
        }

        override fun getDisplayText(record: RecordRow): String {
            return column.getText(record) ?: ""
        }

        override fun bindData(e: CellData<RowData, Any?>?) {
            // Overriden because we do not update data in this column
        }

        override fun isSelectable(): Boolean {
            return false
        }
    }
}
