/*
 * Shares one TOTALS_ONLY UPortfolio subscription among all registered PortfolioTotalsListener
 * objects, each registered with the row-type flags it needs. The union of those flags is encoded
 * into a row-types string. The subscription is re-sent when the union changes size, and torn down
 * when the union becomes empty. Partition and visibility callbacks from the portfolio are merged
 * into a cached Partition and fanned out to every listener. An account change cleans up and
 * re-runs init; requests can only be sent after init has created the portfolio, which addListener
 * ensures.
 */
package atws.activity.portfolio

import account.Account
import account.AccountListener
import atws.shared.persistent.AppSettings
import control.AppContext
import control.AppType
import portfolio.FlagsHolder
import portfolio.Partition
import uportfolio.UPortfolio
import uportfolio.UPortfolioListener
import uportfolio.UPortfolioType
import utils.LoggerFactory
import x7.PortfolioFields
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Subscribes to data only if there are listeners requiring it.
 */
enum class PortfolioTotalsManager : AccountListener, UPortfolioListener {
    INSTANCE;

    private val logger = LoggerFactory("PortfolioTotalsManager")
    /**
     * Insertion order is kept, so the flag union and callbacks follow registration order;
     * re-adding a listener replaces its earlier flags.
     */
    private val listenerToFlagsMap: MutableMap<PortfolioTotalsListener, List<String>> = LinkedHashMap<PortfolioTotalsListener, List<String>>()
    private val dummyListener = DummyPortfolioTotalsListener()
    private var portfolioTotals: UPortfolio? = null
    private var partition: Partition? = null
    /**
     * Null unless the app is ATWS with the legacy menu hidden; in that case the dummy listener
     * joins with these flags when the first listener is added.
     */
    private var dummyListenerFlags: List<String>? = null
    var isVisible = AtomicBoolean(true)

    /**
     * Duplicates collapse, so two listeners that both need the same flag count it once; callers
     * compare only the size of this set.
     */
    private val currentFlags: Set<String>
        get() {
            val flags = LinkedHashSet<String>()
            for ((key, value) in listenerToFlagsMap) {
                flags.addAll(value)
            }
            return flags
        }

    private fun getRowTypesFlag(flags: Collection<String>): String? {
        // Null for an empty set, which also makes requestPortfolioTotalsWithFlags subscribe with
        // null fields.
        if (flags.isEmpty()) return null

        val buffer = FlagsHolder()
        for (flag in flags) {
            buffer.addFlag(flag)
        }
        // The first character of the encoded flags is replaced with "1,".
        return "1," + buffer.encodedFlags.substring(1)
    }

    /**
     * True only if some listener has a non-empty flag list; listeners registered only with empty
     * lists count as none.
     */
    private fun listenersPresent(): Boolean {
        val flags = ArrayList<List<String>>(listenerToFlagsMap.size)
        for (entry in listenerToFlagsMap.entries) {
            flags.add(entry.value)
        }
        if (flags.isEmpty()) {
            return false
        }
        for (flag in flags) {
            if (flag.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    private fun requestPortfolioTotalsWithCurrentFlags() {
        // Nothing is sent before init has created the portfolio, for example when no account was
        // selected.
        if (portfolioTotals == null) {
            logger.err(".requestPortfolioTotalsWithCurrentFlags Attempted to get portfolio totals data without row type flags.")
            return
        }

        requestPortfolioTotalsWithFlags(portfolioTotals!!, getRowTypesFlag(currentFlags))
    }

    private fun requestPortfolioTotalsWithFlags(currentPortfolio: UPortfolio, rowTypesFlag: String?) {
        // The field list is built only when there is a row-types flag; a null flag subscribes with
        // null fields.
        val fields = if (rowTypesFlag == null) {
            null
        } else {
            val builder = StringBuilder()
            PortfolioFields.appendRowTypeFields(builder)
            PortfolioFields.appendPositionFields(builder)
            PortfolioFields.appendPnlRealTimeFields(builder)
            PortfolioFields.appendAllColumns(builder)
            builder.toString()
        }
        currentPortfolio.subscribe(rowTypesFlag, fields)
    }

    override fun accountSelected(selectedAccount: Account?) {
        // An account switch drops the old portfolio and partition but keeps the listeners, so init
        // re-requests their flags for the new account.
        cleanup(false)
        init()
    }

    fun addListener(listener: PortfolioTotalsListener, requiredFlags: List<String>) {
        if (portfolioTotals == null) {
            init()
        }

        // Data is requested again only if the new listener changes the set of flags.
        val originalFlags = currentFlags.size
        // With no listeners yet, the dummy listener's flags are added first.
        val dummyAdded = dummyListenerFlags != null && listenerToFlagsMap.isEmpty()

        if (dummyAdded) {
            // The dummy goes in before the new listener so that its flags are part of the union
            // compared below.
            listenerToFlagsMap[dummyListener] = dummyListenerFlags!!
        }
        listenerToFlagsMap[listener] = requiredFlags

        // Adding flags that are all already present leaves the size unchanged, so the subscription
        // is not re-sent; for example, {A,B} plus {B} stays at 2.
        val resendData = currentFlags.size != originalFlags
        if (listenersPresent()) {
            if (resendData) {
                requestPortfolioTotalsWithCurrentFlags()
            } else { // We already have subscribed data here so just send it off instead of resubscribing.
                // Only the new listener gets the cached partition; existing listeners are not
                // notified again.
                partition?.let { listener.onPartitionChanged2(it) }
            }
        }
    }

    fun cleanup(removeListeners: Boolean) {
        AppContext.instance().removeAccountListener(this)
        if (portfolioTotals != null) {
            // This manager is detached as a listener before the portfolio reference is dropped.
            portfolioTotals!!.removeListener(this)
        }
        portfolioTotals = null
        partition = null
        if (removeListeners) {
            listenerToFlagsMap.clear()
        }
    }

    val lastPartition: Partition?
        get() = partition

    fun init() {
        // isVisible is reset to true on every call, even when a portfolio already exists and the
        // method returns early.
        isVisible.set(true)
        if (portfolioTotals != null) {
            return
        }

        val jContext = AppContext.instance()
        val currentAccount = jContext.currentAccount()
        if (currentAccount == null) {
            logger.warning(".init skip due to missing account")
            return
        }

        val appType = AppType.currentApp()
        // For any other app, or when the legacy menu is shown, no dummy flags are set and
        // addListener adds no dummy.
        dummyListenerFlags = if (appType != AppType.ATWS || AppSettings.instance.isLegacyMenuShown) {
            null
        } else {
            appType.portfolioTotalsFlags()
        }
        portfolioTotals = jContext.createPortfolio(currentAccount, UPortfolioType.TOTALS_ONLY)
        portfolioTotals!!.addListener(this)
        jContext.addAccountListener(this)
        // Listeners kept through cleanup(false) are re-requested here straight away.
        if (listenersPresent()) {
            requestPortfolioTotalsWithCurrentFlags()
        }
    }

    override fun onPartitionChanged(p: UPortfolio?, newPartition: Partition?) {
        // The first partition is stored as received; later ones are merged into it with update, so
        // listeners receive the same cached object each time.
        if (partition == null) {
            partition = newPartition
        } else {
            partition!!.update(newPartition)
        }
        if (partition != null) {
            for (entry in listenerToFlagsMap) {
                entry.key.onPartitionChanged2(partition!!)
            }
        }
    }

    override fun onVisibilityChanged(p: UPortfolio?, visible: Boolean) {
        // Repeated visibility values are dropped, so listeners see only transitions, starting from
        // the true set by init.
        if (isVisible.get() == visible) {
            return
        }
        isVisible.set(visible)
        for (entry in listenerToFlagsMap) {
            entry.key.onVisibilityChanged2(visible)
        }
    }

    fun removeListener(listener: PortfolioTotalsListener) {
        // The flag-union sizes before and after removal choose between cleanup, a re-sent
        // subscription, or nothing; removing an unknown listener changes neither size.
        val originalFlags = currentFlags.size
        listenerToFlagsMap.remove(listener)
        val newFlags = currentFlags.size
        if (newFlags == 0) { // If no flags are left, cleanup.
            cleanup(false)
        } else if (newFlags != originalFlags) { // If the number of flags changed the subscription must be re-sent with new flags.
            requestPortfolioTotalsWithCurrentFlags()
        }
    }

    /**
     * Re-subscribes data if any listener requires flags.
     */
    fun resubscribeDataIfNeeded() {
        if (listenersPresent()) {
            requestPortfolioTotalsWithCurrentFlags()
        }
    }

    /**
     * Both callbacks default to no-ops, so implementers override only the ones they need.
     */
    interface PortfolioTotalsListener {

        fun onVisibilityChanged2(visible: Boolean) {
        }

        fun onPartitionChanged2(partition: Partition) {
        }
    }
}
