/*
 * Shows a row's volume and average daily volume stacked in one right-aligned cell. The column asks
 * for both market data fields; getText gives the top line, and getRecordVolume gives the bottom
 * line. The nested cell holder writes each value into its own text view on every bindCell call. A
 * missing record or a null value shows as an empty string.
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

/**
 * Volume column - displays volume and average daily volume in cells, one above the other.
 */
class VolumeColumn(columnId: String, width: Int) :
    TableColumn(columnId, width, Gravity.END, R.id.COLUMN_1, arrayOf(StringResources.getString(R.string.VOL_AVG_VOL))) {

    override fun fieldCodes() = arrayOf(MarketDataFields.VOLUME, MarketDataFields.AVG_DAILY_VOLUME)

    /**
     * This is the top line; the record must be a Record, or the cast throws ClassCastException.
     */
    override fun getText(record: RecordRow): String? = (record as Record).volume()

    /**
     * Despite its name, this returns the average daily volume, which goes on the bottom line; the
     * nested holder can call it because Kotlin lets nested classes see private members of the
     * outer class.
     */
    private fun getRecordVolume(record: RecordRow): String? {
        return (record as Record).avgDailyVolume()
    }

    override fun createCellHolder(view: View): CellHolder<out CellData<*, *>, *> =
        VolumeCellHolder(view, this, width())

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

    class VolumeCellHolder(view: View, private val column: VolumeColumn, width: Int) : TableCellHolder(view, R.id.text1, width) {
        private val titleView: TextView = view.findViewById(R.id.text1)
        private val valueView: TextView = view.findViewById(R.id.text2)

        override fun getDisplayText(record: RecordRow): String {
            return column.getText(record) ?: ""
        }

        /**
         * If no record can be taken from the cell data, the bottom line is set to an empty string
         * rather than keeping old text.
         */
        private fun extractValue(e: CellData<*, *>?): String {
            val record = TableColumn.recordOf(e) ?: return ""
            return column.getRecordVolume(record) ?: ""
        }

        /**
         * Both lines are rewritten on each bind, so a reused cell never shows values from another
         * row.
         */
        override fun bindCell(i: Int, e: CellData<*, *>?) {
            titleView.text = cellText(e)
            valueView.text = extractValue(e)
        }
    }
}
