/*
 * Builds and drives the trade launchpad screen: a symbol search button, a daily P&L readout, a
 * panel of recently viewed or most active instruments, and a grid of tool shortcuts that open
 * other screens or browser actions. The subscription supplies the panel's records and calls back
 * into onRecentListUpdated, onPopularListUpdated, updateFromRecordInUI and onPortfolioTotals,
 * which refresh the views set up in onCreateViewGuarded. While resumed, the fragment listens to
 * the company logo loader and the recurring investment manager; pause removes both. Every tool
 * launch goes through startTool, so a tool without a screen shows a "not available" toast instead.
 */
package atws.activity.tradelaunchpad

import account.RecurringInvestmentListener
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragment
import atws.activity.base.BaseSingleFragmentActivity
import atws.activity.calendar.CalendarActivity
import atws.activity.main.RootContainerActivity
import atws.activity.portfolio.BasePortfolioActivity
import atws.activity.portfolio.PortfolioActivityCallbacks
import atws.activity.quotes.QuotesPredefinedFragment
import atws.activity.scanners.ScannerFiltersActivity
import atws.activity.trades.TradingSettingsActivity
import atws.app.R
import atws.impact.quotes.ImpactQuotesPredefinedFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.base.RoRwSwitchLogic
import atws.shared.activity.configmenu.PageConfigContext
import atws.shared.app.BaseTwsPlatform
import atws.shared.app.IconCache
import atws.shared.logos.CompanyLogoLoader
import atws.shared.recurringinvestment.RecurringInvestmentManager
import atws.shared.selectcontract.RedirectTarget
import atws.shared.ui.tooltip.TooltipFactory
import atws.shared.ui.tooltip.TooltipType
import atws.shared.util.BaseUIUtil
import atws.shared.ui.component.Toasts
import config.UiConfig
import atws.shared.util.Action
import atws.shared.util.IntentUtils
import contract.Contract
import contract.OptionsWizardMode
import control.AppFeatures
import control.Record
import search.SearchSections
import text.StringUtils
import portfolio.Partition
import remotefileloader.RemoteFileLoader
import resources.StringResources
import activity.ActivityTracker
import contractdetails.ContractDetailsData
import contractparams.ContractDetailsBuilder
import browser.BrowserLauncher
import optionwizard.OptionWizardIntents
import parcel.ContractParcel
import options.OptionsIntents
import ssoserver.SsoAction
import ibot.IbotLauncher

/**
 * Serves as a root fragment of the main container and takes portfolio callbacks, though it turns
 * off global search and the counter callback.
 */
class TwsTradeLaunchpadFragment : BaseFragment<TradeLaunchpadSubscription>(), PortfolioActivityCallbacks, RootContainerActivity.RootFragment {

    /**
     * View references are nullable because they exist only between view creation and
     * onDestroyViewGuarded, which clears them.
     */
    private var dailyPnl: TextView? = null
    private var dailyPnlPerc: TextView? = null
    private var recentRecycler: RecyclerView? = null
    private var recentAdapter: RecentItemsAdapter? = null
    private var recentPanel: View? = null
    private var recentLabel: TextView? = null
    private var toolboxGrid: GridLayout? = null
    /**
     * Marks by conidExch which instruments already had a logo request, so repeated record updates
     * for the same instrument do not request it again.
     */
    private val logoRequested = mutableMapOf<String, Boolean>()

    // Listens for changes to the company logo data.
    private val companyLogoCallback = RemoteFileLoader.Callback { _, _ -> recentAdapter?.notifyDataSetChanged() }

    // Listens for Recurring Investment status change
    private val recInvListener = RecurringInvestmentListener { BaseTwsPlatform.post { if (getActivityIfSafe() != null) initToolbox() } }

    companion object {
        /**
         * With a grid layout, the recent panel shows at most this many rows, so the item cap is
         * this value times the span count.
         */
        private const val MAX_RECENT_ROWS_COUNT = 2
        private const val TOOLBOX_COLUMNS_COUNT_LANDSCAPE = 4
        private const val TOOLBOX_COLUMNS_COUNT_PORTRAIT = 2
    }

    override fun allowGlobalSearch(): Boolean {
        return false
    }

    override fun getCounterCallback(): BasePortfolioActivity.CounterCallback? {
        return null
    }

    override fun supportsBottomSheetConfigMenu(): Boolean = super<RootContainerActivity.RootFragment>.supportsBottomSheetConfigMenu()

    override fun getTitle(): String {
        return ""
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {

    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The recent adapter below is built from the subscription, so it has to exist before
        // initUI runs.
        getOrCreateSubscription() // Make sure the subscription exists before the views are set up.
        val view = inflater.inflate(R.layout.tws_trade_launchpad_fragment, container, false)
        initUI(view)
        return view
    }

    private fun initUI(rootView: View) {
        // With no activity attached, the error is logged and initUI returns, leaving every view
        // reference null.
        val activity = activity ?: run {
            logger().err("FragmentActivity was null inside ${loggerName()}")
            null
        } ?: return

        // Search button behaviour
        rootView.findViewById<View>(R.id.search_symbols).setOnClickListener { startTool(activity, IntentUtils.createContractSearchIntent(activity), R.string.SEARCH_SYMBOLS) }

        recentRecycler = rootView.findViewById(R.id.recents_list)

        val tabletUi = UiConfig.isTablet()
        val landScape = BaseUIUtil.isLandscape(activity)

        recentPanel = rootView.findViewById(R.id.recent_panel)
        recentLabel = rootView.findViewById(R.id.recent_label)
        recentLabel?.setOnClickListener { openRecentList() }

        recentRecycler?.setHasFixedSize(true)
        recentRecycler?.itemAnimator = null
        // The adapter gets the subscription cast to BasePortfolioActivity, so the subscription
        // must also be of that type or this cast throws.
        recentAdapter = RecentItemsAdapter(getOrCreateSubscription() as BasePortfolioActivity, requireContext())
        recentAdapter?.setItemClickListener { _, record, _ -> openContractDetails(record) }
        recentRecycler?.adapter = recentAdapter

        // Toolbox grid layout
        toolboxGrid = rootView.findViewById(R.id.toolbox_grid_layout)
        // Tablet in portrait or phone in landscape gets 2 columns; phone in portrait or tablet in
        // landscape gets 4.
        toolboxGrid?.columnCount = if (tabletUi && !landScape || !tabletUi && landScape) TOOLBOX_COLUMNS_COUNT_PORTRAIT else TOOLBOX_COLUMNS_COUNT_LANDSCAPE

        initToolbox()

        dailyPnl = rootView.findViewById(R.id.daily_pnl)
        dailyPnlPerc = rootView.findViewById(R.id.daily_pnl_perc)

        val tooltip = TooltipFactory.getInstance().createTooltip(context, TooltipType.TRADE_TRANSACTIONS_QUICK_ACCESS, 49)
        // The tooltip is anchored to the counter container only if that view exists in this
        // layout; the activity must be a BaseActivity for the cast to succeed.
        rootView.findViewById<View>(R.id.tradePageCounterFragmentContainer)?.also { (getActivity() as BaseActivity<*>).showTooltip(tooltip, it) }
    }


    /**
     * Public so the recurring investment listener can rebuild it; all views are removed first, so
     * calling it again replaces the grid instead of appending duplicates.
     */
    fun initToolbox() {
        toolboxGrid?.removeAllViews()

        for (toolType in ToolboxToolType.all()) {

            // Buy and sell use their own item layouts; every other tool shares the generic one.
            val layoutId = when (toolType) {
                ToolboxToolType.BUY -> R.layout.tws_trade_launchpad_toolbox_buy_item
                ToolboxToolType.SELL -> R.layout.tws_trade_launchpad_toolbox_sell_item
                else -> R.layout.tws_trade_launchpad_toolbox_tool_item
            }

            val view = layoutInflater.inflate(layoutId, toolboxGrid, false)
            // A tool with no text or icon resource keeps whatever the layout gives by default.
            toolType.stringRes?.let { view.findViewById<TextView>(R.id.text)?.text = StringResources.getString(it) }
            toolType.iconRes?.let { view.findViewById<ImageView>(R.id.icon)?.setImageResource(it) }
            view.setOnClickListener { onToolboxItemClick(view.context, toolType) }
            toolboxGrid?.addView(view)
        }
    }

    private fun onToolboxItemClick(context: Context, type: ToolboxToolType) {
        when (type) {
            ToolboxToolType.BUY -> startSearchScreenForOrder('B')
            ToolboxToolType.SELL -> startSearchScreenForOrder('S')
            // Both option entries pass no_collapse and a wizard mode ordinal, and differ only in
            // the mode: DO_NOT_ADD for the chain, REPLACE_OPTION_CHAIN for the wizard.
            ToolboxToolType.OPTION_CHAIN -> startTool(context, OptionsIntents.create(requireActivity())?.apply { putExtra("no_collapse", "true"); putExtra("atws.intent.option.wizard.mode", OptionsWizardMode.DO_NOT_ADD.ordinal) }, type.stringRes!!)
            ToolboxToolType.OPTION_WIZARD -> startTool(context, OptionWizardIntents.createIntent(requireActivity())?.apply { putExtra("no_collapse", "true"); putExtra("atws.intent.option.wizard.mode", OptionsWizardMode.REPLACE_OPTION_CHAIN.ordinal) }, type.stringRes!!)
            ToolboxToolType.STOCK_SCANNER -> ScannerFiltersActivity.start(requireContext())
            // The scanner screen class may be absent, giving a null intent and the "not available"
            // toast.
            ToolboxToolType.ADVANCED_SCANNER -> startTool(context, ActivityTracker.getActivityClasses().scannersActivityClass?.let { Intent(context, it) }, type.stringRes!!)
            ToolboxToolType.EVENT_CALENDAR -> CalendarActivity.startCalendarActivity(requireContext())
            // The search is limited to the listed sections, starts on the default section, and
            // redirects the picked contract to the book trader.
            ToolboxToolType.BOOK_TRADER -> startTool(context, IntentUtils.createSearchIntent(requireActivity(), arrayOf(SearchSections.STOCKS.toString(), SearchSections.FUTURES.toString(), SearchSections.FOREX.toString(), SearchSections.OPTIONS.toString(), SearchSections.BONDS.toString(), SearchSections.FUNDS.toString()), SearchSections.toCode(SearchSections.defaultSection()), RedirectTarget.BOOK_TRADER)?.apply { putExtra("no_collapse", "true") }, type.stringRes!!)
            ToolboxToolType.RECURRING_INVESTMENT -> BrowserLauncher.launchSsoAction(requireActivity(), SsoAction.RECURR_INV)
            ToolboxToolType.EVENT_TRADER -> BrowserLauncher.launchSsoAction(requireActivity(), SsoAction.createExternalEventTrader())
            ToolboxToolType.TAX_OPTIMIZER -> startSearchScreenForTaxOptimizer()
            ToolboxToolType.CRYPTO_PLUS -> BrowserLauncher.launchSsoAction(requireActivity(), SsoAction.CRYPTO)
            ToolboxToolType.IPO_SUBSCRIPTIONS -> BrowserLauncher.launchSsoAction(requireActivity(), SsoAction.IPO_SUBSCRIPTION)
            ToolboxToolType.ASK_IBOT -> IbotLauncher.launch(context)
            // As with the advanced scanner, a missing trading assistant class ends in the "not
            // available" toast.
            ToolboxToolType.TRADING_ASSISTANT -> startTool(context, ActivityTracker.getActivityClasses().mtaActivityClass?.let { Intent(context, it) }, type.stringRes!!)
            ToolboxToolType.TRADING_SETTINGS -> TradingSettingsActivity.openMainScreen(requireActivity() as BaseActivity<*>, StringResources.getString(R.string.TRADING_PRESETS))
            else -> {}
        }
    }

    /**
     * 'B' builds a buy order search and labels a missing screen BUY; any other char is labelled
     * SELL.
     */
    private fun startSearchScreenForOrder(orderAction: Char) {
        val callback = Action { context: Context ->
            startTool(context, IntentUtils.createOrderIntent(context, orderAction, null, false), if (orderAction == 'B') R.string.BUY else R.string.SELL)
        }
        // The order intent is built only when RoRwSwitchLogic calls the callback, using the
        // Context it passes rather than this fragment's.
        activity?.also { RoRwSwitchLogic.startOrCallback(it, callback) }
    }

    private fun startSearchScreenForTaxOptimizer() {
        // The tax optimizer search covers stocks, futures and warrants and opens on the tax
        // optimizer's own section.
        val callback = Action { context: Context ->
            startTool(context, IntentUtils.createSearchIntent(context, arrayOf(SearchSections.STOCKS.toString(), SearchSections.FUTURES.toString(), SearchSections.WARRANTS.toString()), SearchSections.toCode(SearchSections.taxOptimizerSection()), RedirectTarget.TAX_OPTIMIZER), R.string.TAX_OPTIMIZER)
        }
        activity?.also { RoRwSwitchLogic.startOrCallback(it, callback) }
    }

    /**
     * Contract details are keyed by conid, exchange and security type of the tapped record.
     */
    private fun openContractDetails(r: Record) {
        val parameters = ContractDetailsBuilder(r.conid())
        parameters.setExchange(r.exchange())
        parameters.setSecType(r.secType())

        // A missing contract details class leaves the intent null, so the user sees the "not
        // available" toast.
        requireActivity().also { startTool(it, ActivityTracker.instance().contractDetailsActivityClass?.let { screen -> Intent(it, screen).apply { putExtra("atws.contractdetails.data", ContractDetailsData(parameters)) } }, R.string.CONTRACT_DETAILS) }
    }

    /**
     * Opens the tool's screen; a tool whose screen the app does not have yet says it is not
     * available.
     */
    private fun startTool(context: Context, intent: Intent?, toolNameId: Int) {
        // A null intent means the tool's screen class or builder gave nothing; the tool name
        // resource is then shown in the toast.
        if (intent != null) {
            context.startActivity(intent)
        } else {
            Toasts.showNotAvailable(context, toolNameId)
        }
    }

    /**
     * A null partition or null totals leave the P&L views unchanged.
     */
    fun onPortfolioTotals(partition: Partition?) {
        partition?.totals?.also {
            setTextAndColor(dailyPnl, it.dailyPnl)
            setTextAndColor(dailyPnlPerc, it.dailyPnlPerc)
        }
    }

    /**
     * Text and color come from the same raw string, so a value and its sign color always match.
     */
    private fun setTextAndColor(view: TextView?, txt: String?) {
        view?.text = BaseUIUtil.toDisplayText(txt)
        view?.setTextColor(BaseUIUtil.getValueColor(txt, context))
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        // Registrations here are undone in onPauseGuarded, so logo and recurring investment
        // updates reach the fragment only while it is resumed.
        CompanyLogoLoader.getInstance().addCallback(companyLogoCallback)
        RecurringInvestmentManager.getInstance().addListener(recInvListener)
        // Run on resume and not at view creation, because the tablet grid span needs the parent's
        // measured width.
        setRecentLayoutManagerIfNeeded()
    }

    private fun setRecentLayoutManagerIfNeeded() {
        recentRecycler?.also {
            // A layout manager is set only once per view, so the span count and item cap are fixed
            // by the first resume after view creation.
            if (it.layoutManager == null) {
                val tabletUi = UiConfig.isTablet()
                val landScape = BaseUIUtil.isLandscape(activity)
                recentRecycler?.layoutManager = if (tabletUi && !landScape) {
                    val itemWidth = resources.getDimensionPixelSize(R.dimen.trade_launchpad_recent_item_width)
                    val margin = resources.getDimensionPixelSize(R.dimen.trade_launchpad_recent_item_margin)
                    // If the parent is not a ViewGroup, the method returns with no layout manager,
                    // and the next resume tries again.
                    val viewGroup = recentRecycler?.parent as? ViewGroup ?: return
                    // Example: parent 1000 px wide, item 200 px, margin 10 px gives 1000 / 220 = 4
                    // spans and a cap of 8 items; an unmeasured parent of width 0 still gets 1
                    // span.
                    val spanCount = (viewGroup.measuredWidth / (itemWidth + 2 * margin)).coerceAtLeast(1)

                    recentAdapter?.setMaxItems(MAX_RECENT_ROWS_COUNT * spanCount)
                    recentAdapter?.notifyDataSetChanged()

                    GridLayoutManager(activity, spanCount)
                } else {
                    // Phones and landscape tablets scroll one horizontal row with no item cap.
                    recentAdapter?.setMaxItems(null)
                    recentAdapter?.notifyDataSetChanged()

                    LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                }
            }
        }

    }

    override fun onPauseGuarded() {
        // Removal mirrors the registrations in onResumeGuarded.
        CompanyLogoLoader.getInstance().removeCallback(companyLogoCallback)
        RecurringInvestmentManager.getInstance().removeListener(recInvListener)
        super.onPauseGuarded()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroyViewGuarded() {
        super.onDestroyViewGuarded()
        // The adapter is detached from the recycler before the recycler reference is dropped; the
        // adapter is rebuilt on the next view creation.
        recentAdapter = null
        recentRecycler?.adapter = null
        recentRecycler = null
        recentPanel = null
        recentLabel = null
        toolboxGrid = null
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionContext, vararg args: Any): TradeLaunchpadSubscription = TradeLaunchpadSubscription(key)

    override fun updateFromRecordInUI(record: Record) {
        recentAdapter?.updateFromRecord(record)
        // A record with an empty security type gets no logo request; a missing map entry counts as
        // not yet requested.
        if (StringUtils.isNotEmpty(record.secType()) && !(logoRequested[record.conidExch()] ?: false)) {
            CompanyLogoLoader.getInstance().loadLogo(record, CompanyLogoLoader.CompanyLogoType.WHITE)
            logoRequested.put(record.conidExch(), true)
        }
    }

    /**
     * The panel hides when there are no records and shows otherwise.
     */
    private fun showRecentPanel(size: Int) = BaseUIUtil.setVisible(recentPanel, size != 0)

    private fun updateRecentList() {
        val subscription = getOrCreateSubscription() as TradeLaunchpadSubscription
        val items: List<Record> = subscription.getRecords()

        showRecentPanel(items.size)
        downloadIcons(items)
        recentAdapter?.notifyDataSetChanged()
    }

    /**
     * Sets the panel label, which openRecentList also uses as the predefined page name.
     */
    fun onRecentListUpdated() {
        recentLabel?.text = StringResources.getString(R.string.RECENTLY_VIEWED)
        // Without a subscription there are no records to show, so only the label changes.
        if (subscription != null) {
            updateRecentList()
        }
    }

    /**
     * Same as onRecentListUpdated, but the label reads most active.
     */
    fun onPopularListUpdated() {
        recentLabel?.text = StringResources.getString(R.string.MOST_ACTIVE)
        if (subscription != null) {
            updateRecentList()
        }
    }

    /**
     * The panel's instruments, with their logos, as a predefined list of the main screen named by
     * the panel's label.
     */
    private fun openRecentList() {
        // Each record becomes a contract parcel from its conidExch and symbol, in the
        // subscription's order.
        val contracts = getOrCreateSubscription().getRecords().map { ContractParcel(Contract(it.conidExch(), it.symbol())) }.toTypedArray<Parcelable>()
        val extras = Bundle().apply {
            putString("atws.quotes.pageName", recentLabel?.text.toString())
            putParcelableArray("atws.quotes.contracts", contracts)
            putBoolean("atws.show_logos", true)
        }
        (activity as? BaseSingleFragmentActivity<*>)?.changeFragment(if (AppFeatures.isImpact()) ImpactQuotesPredefinedFragment::class.java else QuotesPredefinedFragment::class.java, extras)
    }

    /**
     * Logo requests wait until the icon cache has loaded; with no cache instance, no requests are
     * made.
     */
    private fun downloadIcons(items: List<Record>) {
        // copy, as the list may change before the deferred task runs
        val copy = ArrayList(items)
        val iconCache = IconCache.getInstance()
        iconCache?.runWhenLoaded {
            // Unlike updateFromRecordInUI, every record with a security type is requested again
            // here, whatever logoRequested already holds, and is then marked as requested.
            copy.forEach { contract ->
                if (StringUtils.isNotEmpty(contract.secType())) {
                    CompanyLogoLoader.getInstance().loadLogo(contract, CompanyLogoLoader.CompanyLogoType.WHITE)
                    logoRequested.put(contract.conidExch(), true)
                }
            }
        }
    }

    /**
     * The config menu holds a single feedback entry.
     */
    override fun configItemsList(): MutableList<PageConfigContext<*>> {
        val list = mutableListOf<PageConfigContext<*>>()
        list.add(PageConfigContext<Any>(null, PageConfigContext.PageConfigType.FEEDBACK, null, null, "Feedback", null as Runnable?))
        return list
    }

    override fun updateRecurringInvestmentData() {
        // Nothing to do here
    }
}
