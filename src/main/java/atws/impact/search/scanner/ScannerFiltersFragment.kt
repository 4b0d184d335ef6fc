/*
 * Builds the stock scanner's filter screen in code and keeps the user's choice as an ordered set
 * of option ids. setFilters takes the filters, the previously chosen ids and a failure flag. It
 * replaces the set and rebuilds one header per filter and one check box per option, and each box's
 * listener edits the set. run turns the set into the matching options, saves them through
 * UserPersistentStorage under the scanner's name and starts ScannerInstrumentsActivity with their
 * ids.
 */
package atws.impact.search.scanner

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import atws.activity.base.BaseFragment
import atws.app.R
import atws.impact.search.scanner.ScannerFiltersSubscription.ScannerFilter
import atws.shared.activity.base.BaseSubscription
import atws.shared.persistent.UserPersistentStorage

/**
 * The simplified scanner's filters: a check box for each option, the saved selection checked. Run
 * stores the selection and shows the scanner's instruments for it.
 */
internal class ScannerFiltersFragment : BaseFragment<ScannerFiltersSubscription>() {
    private val scannerType = ScannerType.STOCKS
    private var filters: Array<ScannerFilter>? = null
    /**
     * Insertion-ordered, so selectedOptionIds returns the ids in the order they were chosen.
     */
    private val selected = LinkedHashSet<String>()

    val selectedOptionIds: List<String>
        get() = selected.toList()

    override fun createSubscription(key: BaseSubscription.SubscriptionContext, vararg args: Any?) = ScannerFiltersSubscription(key, scannerType)

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.scanner_filters, container, false)

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.scanner_run).setOnClickListener { run() }
    }

    override fun onSaveInstanceGuarded(outState: Bundle) {
        // The state is passed to the subscription's saveFragmentState; nothing is written to
        // outState here.
        subscription?.saveFragmentState(this)
    }

    fun setFilters(filters: Array<ScannerFilter>?, selectedOptionIds: List<String>?, failed: Boolean) {
        this.filters = filters
        selected.clear()
        selectedOptionIds?.let { selected.addAll(it) }
        // The filters and the selection are stored even before the view exists; the widgets are
        // built only once it does.
        val root = view ?: return
        root.findViewById<View>(R.id.scanner_filters_failed).visibility = if (failed) View.VISIBLE else View.GONE
        val list = root.findViewById<LinearLayout>(R.id.scanner_filters_list)
        list.removeAllViews()
        filters?.forEach { filter ->
            list.addView(TextView(context).apply { text = filter.name })
            val boxes = filter.options.map { option ->
                CheckBox(context).apply {
                    text = option.fullName
                    // The checked state is set before the listener is attached, so restoring it
                    // neither adds to nor removes from the set.
                    isChecked = option.id in selected
                    list.addView(this)
                }
            }
            boxes.forEachIndexed { i, box ->
                box.setOnCheckedChangeListener { _, checked ->
                    if (checked) {
                        // Example: a single-choice filter has X checked; checking Y adds Y, then
                        // unchecking X fires X's listener, which removes X.
                        selected.add(filter.options[i].id)
                        // a filter of one choice keeps only the last checked option
                        if (!filter.multiple) boxes.filter { it !== box }.forEach { it.isChecked = false }
                    } else {
                        selected.remove(filter.options[i].id)
                    }
                }
            }
        }
    }

    private fun run() {
        // Options come out in filter order, not in the order they were checked; with no filters
        // the list is empty, and an empty selection is still saved and sent.
        val options = filters?.flatMap { it.options.toList() }?.filter { it.id in selected } ?: emptyList()
        UserPersistentStorage.getInstance()?.setScannerFilters(scannerType.m_name, options.joinToString("\uFFFC") { it.toJson().toString() })
        startActivity(Intent(activity, ScannerInstrumentsActivity::class.java).putExtra(ScannerInstrumentsFragment.EXTRA_FILTERS, options.map { it.id }.toTypedArray()))
    }
}
