/*
 * Requests the filter definitions for one scanner type, parses them into ScannerFilter and
 * FilterOption objects, and hands them to the bound ScannerFiltersFragment. The fragment also gets
 * the ids of the user's selected options and a flag saying whether the last request failed.
 * subscribe starts the request and keeps its id so that unsubscribe can cancel it. The response
 * handler parses the JSON and then, through postAction, calls onFiltersReceived or
 * onFiltersReceivedFailure; both end in applyFilters. Results are cached in fields, so
 * bindFragment can replay them to a fragment that attaches after the response has arrived.
 */
package atws.impact.search.scanner

import android.os.Parcel
import android.os.Parcelable
import atws.activity.base.ActivityDelegate
import atws.activity.base.BaseActivity
import atws.shared.activity.base.BaseSubscription
import atws.shared.persistent.UserPersistentStorage
import app.attrs.SubscriptionRegistrar
import control.AppContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import processor.FiltersProcessor

internal class ScannerFiltersSubscription(
    key: BaseSubscription.SubscriptionContext,
    private val m_scannerType: ScannerType
) : BaseSubscription<BaseActivity<*>>(key) {
    /**
     * Set by subscribe and cleared only by unsubscribe, so a request that has already answered
     * keeps its id until then.
     */
    private var subscriptionId: String? = null
    /**
     * True only while the most recent response was a failure; a later success resets it.
     */
    private var filtersFailed: Boolean = false
    private var filters: Array<ScannerFilter>? = null
    /**
     * Ids of the chosen options, either captured from the fragment on save or read from persistent
     * storage; null means no selection is known.
     */
    private var selectedOptionIds: List<String>? = null
    
    init {
        SubscriptionRegistrar.register(this)
    }

    override fun onActivityAttached(activity: BaseActivity<*>) {
    }

    override fun onActivityDetached(activity: BaseActivity<*>) {
    }

    override fun subscribe() {
        subscriptionId = AppContext.instance().requestScannerFilters(m_scannerType.m_filtersFixId, FiltersResponseHandler())
    }

    override fun unsubscribe() {
        subscriptionId?.let {
            AppContext.instance().cancelScannerRequest(it)
            subscriptionId = null
        }
    }

    override fun saveFragmentState(fragmentProxy: ActivityDelegate<*>) {
        // Captured here because loadSelectedOptions returns early while this list is non-empty, so
        // the fragment's in-memory choice wins over the persisted one.
        selectedOptionIds = (fragmentProxy.fragment as ScannerFiltersFragment).selectedOptionIds
        super.saveFragmentState(fragmentProxy)
    }

    /**
     * Caches the filters, refreshes the selection and pushes everything to the fragment; with no
     * fragment bound, the state simply waits for bindFragment.
     */
    private fun applyFilters(newFilters: Array<ScannerFilter>?) {
        filters = newFilters
        loadSelectedOptions()
        val proxy = currentFragmentProxy() ?: return
        (proxy.fragment as ScannerFiltersFragment).setFilters(filters, selectedOptionIds, filtersFailed)
    }

    private fun onFiltersReceivedFailure(reason: String?) {
        logger().err("onFiltersReceivedFailure(reason = $reason)")
        filtersFailed = true
        // The fragment receives null filters together with filtersFailed = true.
        applyFilters(null)
    }

    private fun onFiltersReceived(newFilters: Array<ScannerFilter>) {
        filtersFailed = false
        applyFilters(newFilters)
    }

    private fun loadSelectedOptions() {
        // Storage is read only when no selection is held, so a selection saved from the fragment
        // is never overwritten here.
        if (!selectedOptionIds.isNullOrEmpty()) return

        val result = mutableListOf<String>()
        val storage = UserPersistentStorage.getInstance() ?: run {
            selectedOptionIds = null
            return
        }
        
        // Stored selections are option JSON objects separated by U+FFFC
        val state = storage.getScannerFilters(m_scannerType.m_name)
        state?.split("\uFFFC")?.forEach {
            if (it.isNotEmpty()) {
                val option = FilterOption(JSONObject(it))
                result.add(option.id)
            }
        }
        
        // An empty result is stored as null, keeping the "nothing selected" case as a single
        // value.
        selectedOptionIds = if (result.isNullOrEmpty()) null else result
    }

    override fun bindFragment(fragmentProxy: ActivityDelegate<*>) {
        super.bindFragment(fragmentProxy)
        
        // If no response has arrived yet, the fragment gets null filters with filtersFailed false.
        loadSelectedOptions()
        (fragmentProxy.fragment as ScannerFiltersFragment).setFilters(filters, selectedOptionIds, filtersFailed)
    }

    /**
     * Parsing happens in onSuccess before postAction, so only the finished array is passed on.
     */
    private inner class FiltersResponseHandler : FiltersProcessor.ScannerFilterCallback {
        override fun onFailure(s: String?) {
            postAction { onFiltersReceivedFailure(s) }
        }

        override fun onSuccess(filterJsonArray: JSONArray) {
            val parsedFilters = parseFilters(filterJsonArray)
            postAction { onFiltersReceived(parsedFilters) }
        }
        
        /**
         * Bad entries are logged and skipped. A filter whose options all fail to parse is also
         * skipped, because the ScannerFilter constructor throws for an empty option array.
         */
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
    
    /**
     * A filter holds a name, an optional FAQ tag, a single- or multi-select flag and at least one
     * option.
     */
    internal class ScannerFilter : Parcelable {
        val name: String
        val faqTag: String?
        val multiple: Boolean
        val options: Array<FilterOption>

        constructor(jsonData: JSONObject) {
            name = jsonData.getString("name")
            // optString returns "" for a missing key, so an absent or empty tag both become null.
            faqTag = jsonData.optString("faq_tag").run {
                if (isNullOrEmpty()) null else this
            }
            multiple = jsonData.optBoolean("multiple")
            // getJSONArray throws when "options" is missing, which makes parseFilters drop this
            // filter.
            val optionsJsonArray = jsonData.getJSONArray("options")
            val optionList = mutableListOf<FilterOption>()
            for (i in 0 until optionsJsonArray.length()) {
                try {
                    optionList.add(FilterOption(optionsJsonArray.getJSONObject(i)))
                } catch (e: JSONException) {
                    // Invalid options are dropped
                }
            }
            options = optionList.toTypedArray()
            // Invalid options are dropped first, so a filter whose options were all invalid ends
            // up here and is rejected.
            if (options.isEmpty()) {
                throw JSONException("Filter with empty Option array is invalid.")
            }
        }

        /**
         * Reads must follow writeToParcel's order exactly: name, faqTag, multiple as an int,
         * options.
         */
        private constructor(parcel: Parcel) {
            name = parcel.readString()!!
            faqTag = parcel.readString()
            multiple = parcel.readInt() != 0
            options = parcel.createTypedArray(FilterOption.CREATOR)!!
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
            dest.writeString(faqTag)
            dest.writeInt(if (multiple) 1 else 0)
            dest.writeTypedArray(options, flags)
        }

        override fun describeContents(): Int = 0

        class ScannerFilterCreator : Parcelable.Creator<ScannerFilter> {
            override fun createFromParcel(parcel: Parcel) = ScannerFilter(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ScannerFilter?>(size)
        }

        companion object {
            @JvmField
            val CREATOR = ScannerFilterCreator()
        }
    }

    internal class FilterOption : Parcelable {
        val id: String
        val name: String
        val fullName: String

        constructor(jsonData: JSONObject) {
            id = jsonData.getString("id")
            name = jsonData.getString("name")
            // Falls back to name when "full_name" is absent.
            fullName = jsonData.optString("full_name", name)
        }

        private constructor(parcel: Parcel) {
            id = parcel.readString()!!
            name = parcel.readString()!!
            fullName = parcel.readString()!!
        }

        /**
         * Uses the same keys the JSON constructor reads, so FilterOption(option.toJson()) rebuilds
         * an equal option.
         */
        fun toJson(): JSONObject {
            val json = JSONObject()
            json.put("id", id)
            json.put("name", name)
            json.put("full_name", fullName)
            return json
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(name)
            dest.writeString(fullName)
        }

        override fun describeContents(): Int = 0

        class FilterOptionCreator : Parcelable.Creator<FilterOption> {
            override fun createFromParcel(parcel: Parcel) = FilterOption(parcel)
            override fun newArray(size: Int) = arrayOfNulls<FilterOption?>(size)
        }

        companion object {
            @JvmField
            val CREATOR = FilterOptionCreator()
        }
    }
    
}
