/*
 * Shows the scanner's instruments as rows of symbol and last price, with the chosen filter options
 * above them. The subscription is created with the option ids from the arguments. onFiltersLoaded
 * writes the options text, and setInstruments turns the instruments into market data records.
 * showRecords swaps the subscribed records, and each record change redraws the list on the UI
 * thread. onPauseGuarded empties the record list, which unsubscribes all of the records.
 */
package atws.impact.search.scanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import atws.activity.base.BaseFragment
import atws.app.R
import atws.impact.search.scanner.ScannerFiltersSubscription.ScannerFilter
import atws.impact.search.scanner.ScannerInstrumentsSubscription.InstrumentsError
import atws.impact.search.scanner.ScannerInstrumentsSubscription.ScannerInstrument
import atws.shared.activity.base.BaseSubscription
import atws.shared.app.BaseTwsPlatform
import contract.Conid
import control.AppContext
import control.Record
import control.RecordListener
import marketdata.MarketDataFields
import mb.MarketDataFieldList
import resources.StringResources

/**
 * The simplified scanner's instruments for the chosen filter options, with their last prices, and
 * the chosen options above them.
 */
internal class ScannerInstrumentsFragment : BaseFragment<ScannerInstrumentsSubscription>(), RecordListener {
    /**
     * The records this fragment is subscribed to; showRows lists them in this order.
     */
    private val records = mutableListOf<Record>()
    private var adapter: ArrayAdapter<String>? = null

    /**
     * Read from the arguments each time; empty when there are no arguments or no EXTRA_FILTERS.
     */
    private val optionIds: Array<String>
        get() = arguments?.getStringArray(EXTRA_FILTERS) ?: emptyArray()

    override fun createSubscription(key: BaseSubscription.SubscriptionContext, vararg args: Any?) =
        ScannerInstrumentsSubscription(key, ScannerType.STOCKS).apply {
            setInstrumentFilters(optionIds)
            // the filters name the chosen options
            markFiltersPending()
        }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.scanner_instruments, container, false)

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        adapter = ArrayAdapter<String>(view.context, android.R.layout.simple_list_item_1)
        view.findViewById<ListView>(R.id.scanner_instruments_list).adapter = adapter
    }

    override fun onPauseGuarded() {
        showRecords(emptyList())
    }

    override fun getFieldList() = MarketDataFieldList(MarketDataFields.SYMBOL, MarketDataFields.LAST_PRICE)

    override fun onRecordChanged(record: Record) {
        // The list is redrawn on the UI thread because the adapter feeds a ListView.
        BaseTwsPlatform.runOnUiThread { showRows() }
    }

    fun onFiltersLoaded(filters: Array<ScannerFilter>) {
        // Example: a filter "Sector" with options Tech and Energy, of which only Tech was chosen,
        // gives the line "Sector: Tech". A filter with no chosen option gives no line, and the
        // lines are joined with newlines.
        view?.findViewById<TextView>(R.id.scanner_instruments_filters)?.text = filters.mapNotNull { filter ->
            filter.options.filter { it.id in optionIds }.takeIf { it.isNotEmpty() }?.joinToString(", ", "${filter.name}: ") { it.fullName }
        }.joinToString("\n")
    }

    fun setInstruments(instruments: Array<ScannerInstrument>?, error: InstrumentsError?) {
        // Without a view nothing changes, including the subscribed records.
        val message = view?.findViewById<TextView>(R.id.scanner_instruments_message) ?: return
        message.text = when {
            error != null -> StringResources.getString(R.string.SCANNER_FAILED, error.reason)
            instruments?.isEmpty() == true -> StringResources.getString(R.string.SCANNER_NO_INSTRUMENTS)
            else -> null
        }
        message.visibility = if (message.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A null instruments array with no error clears the rows and hides the message.
        showRecords(instruments?.map { AppContext.instance().getRecord(Conid(it.conid.toString())) } ?: emptyList())
    }

    private fun showRecords(newRecords: List<Record>) {
        // The old and new records together are passed to requestRecords, after the old ones are
        // unsubscribed and the new ones subscribed.
        val changed = records + newRecords
        records.forEach { it.unsubscribe(this, true) }
        records.clear()
        records.addAll(newRecords)
        records.forEach { it.subscribe(this, true) }
        AppContext.instance().requestRecords(changed)
        showRows()
    }

    private fun showRows() {
        adapter?.apply {
            clear()
            // Missing parts become empty and the row is trimmed; for example, a record with a
            // symbol but no price shows only the symbol.
            addAll(records.map { "${it.symbol() ?: ""} ${it.lastPrice ?: ""}".trim() })
        }
    }

    companion object {
        const val EXTRA_FILTERS = "atws.scanner.filters"
    }
}
