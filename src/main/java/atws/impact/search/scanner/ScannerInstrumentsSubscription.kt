/*
 * Fetches the instrument list for one scanner type, narrowed by the current filter names, and can
 * also fetch the filter definitions again; both results go to ScannerInstrumentsFragment.
 * subscribe asks for instruments only when none are cached, and asks for filters only after
 * markFiltersPending. unsubscribe cancels whichever requests still hold ids. Instrument results
 * and failures pass through setInstrumentsResult, which caches them and binds them when a fragment
 * is present. setInstrumentFilters resets the cache when the filter names change, so the next
 * subscribe fetches again.
 */
package atws.impact.search.scanner

import atws.activity.base.ActivityDelegate
import atws.impact.search.scanner.ScannerFiltersSubscription.ScannerFilter
import atws.shared.activity.base.BaseSubscription
import app.attrs.SubscriptionRegistrar
import control.AppContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import processor.FiltersProcessor
import processor.InstrumentsProcessor

internal class ScannerInstrumentsSubscription(key: BaseSubscription.SubscriptionContext, private val m_scannerType: ScannerType) : BaseSubscription<ScannerInstrumentsActivity>(key) {
    private var instrumentsSubscriptionId: String? = null
    private var instruments: Array<ScannerInstrument>? = null
    private var instrumentsError: InstrumentsError? = null
    /**
     * Filter names sent with the instruments request; null is passed through as-is.
     */
    private var filterNames: Array<String>? = null

    private var filtersSubscriptionId: String? = null
    /**
     * Set by markFiltersPending and cleared by either filter callback, so filters are fetched once
     * per mark. filtersSubscriptionId is not cleared by those callbacks.
     */
    private var filtersPending: Boolean = false

    init {
        SubscriptionRegistrar.register(this)
    }

    override fun onActivityAttached(activity: ScannerInstrumentsActivity) {
    }

    override fun onActivityDetached(activity: ScannerInstrumentsActivity) {
    }

    override fun subscribe() {
        // A cached array, even an empty one, skips the request. After a failure instruments is
        // null, so the next subscribe retries.
        if (instruments == null) {
            instrumentsSubscriptionId = AppContext.instance().requestScannerInstruments(m_scannerType.m_instrumentsFixId, filterNames, InstrumentsResponseHandler())
        }

        if (filtersPending) {
            filtersSubscriptionId = AppContext.instance().requestScannerFilters(m_scannerType.m_filtersFixId, FilterResponseHandler())
        }
    }

    override fun unsubscribe() {
        instrumentsSubscriptionId?.let {
            AppContext.instance().cancelScannerRequest(it)
            instrumentsSubscriptionId = null
        }

        filtersSubscriptionId?.let {
            AppContext.instance().cancelScannerRequest(it)
            filtersSubscriptionId = null
        }
    }

    /**
     * Drops the cached array before delegating, so the following subscribe requests fresh data.
     */
    override fun clearInstruments() {
        instruments = null
        super.clearInstruments()
    }

    override fun saveFragmentState(fragmentProxy: ActivityDelegate<*>) {
        super.saveFragmentState(fragmentProxy)
    }

    fun markFiltersPending() {
        filtersPending = true
    }

    private fun onInstrumentsFailure(reason: String?) {
        logger().err("onInstrumentsReceivedFailure(reason = $reason)")
        setInstrumentsResult(null, InstrumentsError(reason))
    }
    
    private fun onFiltersLoaded(newFilters: Array<ScannerFilter>) {
        val proxy = currentFragmentProxy() ?: return
        (proxy.fragment as ScannerInstrumentsFragment).onFiltersLoaded(newFilters)
    }
    
    private fun setInstrumentsResult(newInstruments: Array<ScannerInstrument>?, error: InstrumentsError?) {
        // The request has finished, so its id is cleared and unsubscribe will not cancel it.
        instrumentsSubscriptionId = null
        instruments = newInstruments
        instrumentsError = error
        // With no fragment bound, the result stays cached until bindFragment delivers it.
        val proxy = currentFragmentProxy() ?: return
        bindInstruments(proxy)
    }

    private fun onInstrumentsLoaded(newInstruments: Array<ScannerInstrument>) {
        setInstrumentsResult(newInstruments, null)
    }

    private fun bindInstruments(fragmentProxy: ActivityDelegate<*>) {
        val subDelegate = fragmentProxy
        (subDelegate.fragment as ScannerInstrumentsFragment).setInstruments(instruments, instrumentsError)
    }

    override fun bindFragment(fragmentProxy: ActivityDelegate<*>) {
        super.bindFragment(fragmentProxy)
        bindInstruments(fragmentProxy)
    }

    fun setInstrumentFilters(newFilterNames: Array<String>?) {
        val currentFilterNames = filterNames
        // Equal contents, such as ["a","b"] against ["a","b"], change nothing. A null on either
        // side always counts as a change, even null against null.
        if (newFilterNames == null || currentFilterNames == null || !newFilterNames.contentEquals(currentFilterNames)) {
            filterNames = newFilterNames
            instruments = null
            instrumentsError = null
            // The fragment is shown null instruments and no error while the new list is pending.
            currentFragmentProxy()?.let { bindInstruments(it) }
            // clearInstruments runs only when hasSubscribers() returns true.
            if (hasSubscribers()) {
                clearInstruments()
            }
        }
    }

    private inner class InstrumentsResponseHandler : InstrumentsProcessor.ScannerInstrumentCallback {
        override fun onFailure(s: String?) {
            postAction { onInstrumentsFailure(s) }
        }

        override fun onSuccess(instrumentJsonArray: JSONArray) {
            val parsedFilters = parseInstruments(instrumentJsonArray)
            postAction { onInstrumentsLoaded(parsedFilters) }
        }

        /**
         * Entries that fail to parse, such as those without an integer conid, are logged and
         * skipped.
         */
        private fun parseInstruments(filterJsonArray: JSONArray): Array<ScannerInstrument> {
            val result = mutableListOf<ScannerInstrument>()
            for (i in 0 until filterJsonArray.length()) {
                try {
                    result.add(ScannerInstrument(filterJsonArray.getJSONObject(i)))
                } catch (e: JSONException) {
                    logger().err("parseInstruments(...) - Parsing a Instrument instance is failed and dropped.", e)
                }
            }
            return result.toTypedArray()
        }
    }

    private inner class FilterResponseHandler : FiltersProcessor.ScannerFilterCallback {
        override fun onFailure(s: String?) {
            // A failure is only logged; the fragment is not told.
            filtersPending = false
            logger().err("FiltersProcessor.onFail: $s")
        }

        override fun onSuccess(filterJsonArray: JSONArray) {
            filtersPending = false
            val parsedFilters = parseFilters(filterJsonArray)
            // The fragment is told through postAction, and only if one is bound at that moment.
            postAction { onFiltersLoaded(parsedFilters) }
        }
        
        private fun parseFilters(filterJsonArray: JSONArray): Array<ScannerFilter> {
            val result = mutableListOf<ScannerFilter>()
            for (i in 0 until filterJsonArray.length()) {
                try {
                    result.add(ScannerFilter(filterJsonArray.getJSONObject(i)))
                } catch (e: JSONException) {
                    logger().err("parseFilters(...) - Parsing a Filter instance is failed and dropped.", e)
                }
            }
            return result.toTypedArray()
        }
    }

    internal class ScannerInstrument(jsonData: JSONObject) {
        /**
         * getInt throws JSONException when conid is missing or not numeric, which drops the entry.
         */
        val conid: Int = jsonData.getInt("conid")

        companion object
    }
    
    /**
     * Carries the reason given to onFailure, which may be null.
     */
    internal class InstrumentsError(val reason: String?)
}
