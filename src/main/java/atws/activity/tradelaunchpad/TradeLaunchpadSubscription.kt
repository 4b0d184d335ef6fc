/*
 * Feeds TwsTradeLaunchpadFragment with portfolio totals, instrument list updates and a toolbox
 * setup signal while the screen is resumed. onResume registers for partition totals, loads popular
 * instruments when the cache gives no records, and requests account-management links; onPause
 * removes the totals listener and unsubscribes the popular records. getRecords hands out the
 * superclass records, or the popular fallback list recordList when those are empty, and
 * onRecordsChanged tells the fragment which of the two it is showing. Each listener callback
 * switches to the UI thread before it reaches the fragment.
 */
package atws.activity.tradelaunchpad

import atws.activity.base.ActivityDelegate
import atws.activity.portfolio.BasePortfolioActivity
import atws.activity.portfolio.PortfolioTotalsManager
import atws.shared.activity.base.BaseSubscription.SubscriptionContext
import atws.shared.app.BaseTwsPlatform
import control.AppContext
import control.Record
import d5.PopularInstruments
import d5.PopularInstrumentsRequest
import contract.Conid
import ga.ContractFields
import ssolinks.LinkProcessor
import ssolinks.SsoLink
import links.LinkType
import text.StringUtils
import mb.MarketDataFieldList
import marketdata.MarketDataFields
import portfolio.Partition
import portfolio.PartitionAllocationDataAdapter
import app.uar.UarDataManager

class TradeLaunchpadSubscription(key: SubscriptionContext) : BasePortfolioActivity(key) {

    /**
     * Registered in onResume and removed in onPause, so totals only reach the fragment while the
     * screen is resumed.
     */
    private val portfolioListener2 = object : PortfolioTotalsManager.PortfolioTotalsListener {

        private fun showPartitionTotals(partition: Partition) {
            val delegate = activityDelegate()
            // The delegate may be another type, so only a launchpad fragment receives totals.
            if (delegate is TwsTradeLaunchpadFragment) {
                delegate.onPortfolioTotals(partition)
            }
        }

        override fun onPartitionChanged2(partition: Partition) = BaseTwsPlatform.runOnUiThread {
            showPartitionTotals(partition)
        }
    }

    /**
     * The returned links are not read here; their arrival only triggers toolbox setup, and a
     * failure is only logged.
     */
    private val linksListener = object : LinkProcessor {

        private fun initToolboxFragment() {
            val delegate = activityDelegate()
            if (delegate is TwsTradeLaunchpadFragment) {
                delegate.initToolbox()
            }
        }

        override fun onFailure(error: String?) {
            logger().err(".onSubscribe Failed to get links for " +
                    "${LinkType.ACCOUNT_MANAGEMENT_NEW.linkType()}. Reason: ${StringUtils.notNull(error)}")
        }

        override fun onLinks(linksMap: MutableMap<String, MutableList<SsoLink>>) = BaseTwsPlatform.runOnUiThread {
            initToolboxFragment()
        }
    }

    /**
     * Popular fallback records, capped at five; the list is kept across pause, so a later resume
     * resubscribes it without sending a new request.
     */
    private val recordList = ArrayList<Record>()

    override fun onDetachCounterCallback(fragment: ActivityDelegate<*>) {
        super.onDetachCounterCallback(fragment)
    }

    override fun onResume() {
        super.onResume()
        PortfolioTotalsManager.INSTANCE.addListener(portfolioListener2, PartitionAllocationDataAdapter.ATWS_PORTFOLIO_TOTALS_TRADE_FLAGS)
        // Popular instruments are only requested for the launchpad fragment, and only when the
        // cache returns no records.
        if (activityDelegate() is TwsTradeLaunchpadFragment && loadRecordsFromCache().isEmpty()) {
            loadPopularRecords()
        }
        UarDataManager.getOrRequestLinks(LinkType.ACCOUNT_MANAGEMENT_NEW.linkType(), linksListener)
    }

    override fun onPause() {
        PortfolioTotalsManager.INSTANCE.removeListener(portfolioListener2)
        // Only the popular fallback records are unsubscribed here, mirroring subscribeRecords.
        unsubscribeRecords()
        super.onPause()
    }

    override fun onAttachCounterCallback(fragment: ActivityDelegate<*>) {
        super.onAttachCounterCallback(fragment)
        // A newly attached fragment gets the current list state and the last known partition right
        // away instead of waiting for the next change.
        onRecordsChanged()
        PortfolioTotalsManager.INSTANCE.lastPartition?.let {
            if (fragment is TwsTradeLaunchpadFragment) {
                fragment.onPortfolioTotals(it)
            }
        }
    }

    /**
     * Adds the launchpad field and the base contract fields to the inherited market data keys.
     */
    override fun createFieldKeys(): MarketDataFieldList =
        super.createFieldKeys().apply {
            add(MarketDataFields.TRADE_LAUNCHPAD)
            addAll(ContractFields.baseFields())
        }

    /**
     * If the superclass has no records and three popular instruments were loaded, those three are
     * returned; once any superclass record exists, the popular list is no longer exposed.
     */
    override fun getRecords(): MutableList<Record> {
        val items = super.getRecords()
        return if (items.isEmpty()) {
            recordList
        } else {
            items
        }
    }

    override fun onRecordsChanged() {
        (activityDelegate() as? TwsTradeLaunchpadFragment)?.let {
            // super.getRecords() is checked because this class's getRecords() would report the
            // popular fallback as non-empty.
            if (super.getRecords().isNotEmpty()) {
                it.onRecentListUpdated()
            } else {
                it.onPopularListUpdated()
            }
        }
    }

    private fun loadPopularRecords() {
        // A list already filled on an earlier resume is only resubscribed, with no new request.
        if (recordList.isEmpty()) {
            val request = PopularInstrumentsRequest(object : PopularInstrumentsRequest.Callback {
                override fun onInstrumentsReceived(instruments: ArrayList<PopularInstruments.Instrument>) {
                    // The list is changed and subscribed on the UI thread, so the callback
                    // does not touch it directly.
                    BaseTwsPlatform.runOnUiThread {
                        instruments.forEach { i ->
                            // keep at most five popular instruments
                            if (recordList.size < 5) {
                                // The size check runs per instrument, so of eight received only
                                // the first five are added, and a repeated callback adds nothing
                                // once five are held.
                                recordList.add(AppContext.instance().getRecord(Conid(i.conid())))
                            }
                        }
                        subscribeRecords()
                        (activityDelegate() as? TwsTradeLaunchpadFragment)?.onPopularListUpdated()
                    }
                }

                // On failure recordList stays empty, so the next onResume that finds no cached
                // records sends the request again.
                override fun onInstrumentsFailed(error: String?) {}
            })
            // The request is asynchronous; records appear only when onInstrumentsReceived runs.
            AppContext.instance().sendRequest(request.message(), request)

        } else {
            subscribeRecords()
        }
    }

    private fun subscribeRecords() {
        // Only records whose subscribe call returns true are passed on to sendRecords.
        sendRecords(recordList.filter { it.subscribe(recordListener, true) })
    }

    private fun unsubscribeRecords() {
        // As with subscribing, only records whose unsubscribe call returns true are passed to
        // sendRecords.
        sendRecords(recordList.filter { it.unsubscribe(recordListener, true) })
    }

    companion object
}
