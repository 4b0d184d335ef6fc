/*
 * Drives a trade launchpad bottom sheet. It offers buy, sell, swap and options buttons, a
 * fund-account button, and summary rows for orders, trades, options and recurring investments,
 * plus a horizontally scrolling list of recent contracts with company logos. initUI wires every
 * view after the base class has set up m_content. Count values arrive through the counter
 * callback. Logos are requested per record and tracked in m_logoRequested, and each loaded logo
 * triggers a full redraw of the recents adapter. Listeners are registered in pairs with their
 * removal: the logo callback is added in initUI and removed in onDestroy, and the accessibility
 * listener is added in initUI and removed in onDestroyView.
 */
package atws.impact.dialogs.tradelaunchpad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.launchpad.ImpactTradeLaunchpadSubscription
import launchpad.RecentItemDecoration
import app.launchpad.RecentTradeLaunchpadAdapter
import atws.activity.portfolio.BasePortfolioActivity
import atws.activity.portfolio.BaseTradeLaunchpadFragment
import atws.activity.portfolio.PortfolioRecordAdapter
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.base.RoRwSwitchLogic
import atws.shared.app.AppServices
import atws.shared.logos.CompanyLogoLoader
import atws.shared.orders.swap.SwapBottomSheetDialogFragment
import atws.shared.orderstrades.OrdersTradesPageType
import atws.shared.recurringinvestment.RecurringInvestmentManager
import atws.shared.selectcontract.RedirectTarget
import atws.shared.util.AccessibilityHelper
import atws.shared.util.BaseUIUtil
import atws.shared.util.IntentUtils
import atws.shared.ui.component.Toasts
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import control.AppContext
import control.AppFeatures
import control.Record
import activity.ActivityTracker
import search.SearchSections
import java.util.HashMap
import text.StringUtils
import browser.BrowserLauncher
import portfolio.PortfolioAccount
import remotefileloader.RemoteFileLoader
import ssoserver.SsoAction
import utils.AppLogger

class ImpactTradeLaunchpadBottomSheet : BaseTradeLaunchpadFragment<BasePortfolioActivity>() {
    companion object {
        @JvmStatic
        fun newInstance() = ImpactTradeLaunchpadBottomSheet()
    }

    /**
     * Recents list found in initUI; each initUI call adds another RecentItemDecoration to it.
     */
    private var m_recentRecycler: RecyclerView? = null
    /**
     * Keyed by conidExch(). A true entry marks a record whose logo has already been requested.
     * updateFromRecordInUI reads it to skip repeat loadLogo calls, and both that method and the
     * task started by downloadIcons set entries.
     */
    private val m_logoRequested = HashMap<String, Boolean>()
    /**
     * Ignores the URL and bytes it receives and redraws the whole recents adapter, so any row
     * whose logo has just arrived can show it.
     */
    private val m_companyLogoCallback: RemoteFileLoader.Callback = RemoteFileLoader.Callback { url: String?, logo: ByteArray? -> m_recentsAdapter?.notifyDataSetChanged() }
    private var m_searchField: View? = null

    override fun layoutId(): Int = R.layout.impact_trade_launchpad_bottom_sheet_dialog

    /**
     * A null summary leaves the current texts untouched. In the options row, a null part becomes
     * empty text: positions "3" with a null options total shows "3 / ".
     */
    override fun getCounterCallback(): BasePortfolioActivity.CounterCallback {
        return BasePortfolioActivity.CounterCallback { counter: PortfolioAccount.AccountSummary? ->
            if (counter != null) {
                m_content.findViewById<TextView>(R.id.trades_count)?.text = counter.trades()
                m_content.findViewById<TextView>(R.id.orders_count)?.text = counter.ordersCount
                m_content.findViewById<TextView>(R.id.option_pos_item_count)?.text = "${counter.positions() ?: ""} / ${counter.optionsTotalCount() ?: ""}"
            }
        }
    }

    /**
     * Bridges the base signature to the typed overload. The context must be non-null or the `!!`
     * throws, and the subscription must be an ImpactTradeLaunchpadSubscription or the cast fails.
     */
    override fun createRecentAdapter(
        list: List<Record?>,
        context: Context?,
        subscription: BasePortfolioActivity?
    ): PortfolioRecordAdapter<*>? {
        return createRecentAdapter(
            list as List<Record>,
            context!!,
            subscription as ImpactTradeLaunchpadSubscription
        )
    }

    override fun initUI() {
        super.initUI()

        // When this feature check is true, all four trade buttons use their inverse icon set
        // instead of the button drawables.
        var isInverse = AppFeatures.isHsbc()

        m_content.findViewById<MaterialButton?>(R.id.btn_buy)?.apply {
            setButtonDrawable(this,
                if (isInverse) R.drawable.ic_impact_order_buy_inverse
                else R.drawable.btn_impact_order_buy)
            setText(R.string.BUY)
            setOnClickListener {
                // The side character, 'B' here and 'S' for sell, is handed to the search screen
                // that starts the order.
                startSearchScreenForOrder('B')
            }
        }

        m_content.findViewById<MaterialButton?>(R.id.btn_sell)?.apply {
            setButtonDrawable(this,
                if (isInverse) R.drawable.ic_impact_order_sell_inverse
                else R.drawable.btn_impact_order_sell)
            setText(R.string.SELL)
            setOnClickListener {
                startSearchScreenForOrder('S')
            }
        }

        val btnSwap = m_content.findViewById<MaterialButton?>(R.id.btn_swap)
        btnSwap?.apply {
            // The swap button is still fully configured when hidden, so only its visibility
            // depends on the feature flag.
            visibility = if (AppFeatures.isSwapEnabled())
                View.VISIBLE else View.GONE
            setButtonDrawable(this,
                if (isInverse) R.drawable.ic_impact_order_buy_sell
                else R.drawable.btn_impact_order_swap)
            setText(R.string.IMPACT_SWAP)
            setOnClickListener {
                // A read-only client first goes through the read-only/read-write switch. The
                // switch logic from createRoRwSwitchLogic answers its upgrade intent by calling
                // openSwapOrder.
                if (AppContext.getClient().isReadOnly()) {
                    roRwSwitchLogic().startRoRwSwitch(null)
                } else {
                    openSwapOrder()
                }
            }
        }

        m_content.findViewById<MaterialButton?>(R.id.btn_options)?.apply {
            // Same condition as showOptions below: the feature must be enabled and the account
            // must not hide options.
            visibility = if (!AppContext.instance().getAccountFeatures().hideOptions() && AppFeatures.isOptionsEnabled()) View.VISIBLE else View.GONE
            setButtonDrawable(this,
                if (isInverse) R.drawable.ic_impact_order_options
                else R.drawable.btn_impact_order_options)
            setText(R.string.OPTIONS)
            setOnClickListener {
                // The search opens the options of the contract chosen; where the app has no search,
                // it says so and the sheet stays.
                val intent = IntentUtils.createRedirectIntent(context, RedirectTarget.OPTIONS, SearchSections.OPTIONS)
                    ?: return@setOnClickListener Toasts.showNotAvailable(context, R.string.OPTIONS)
                startActivity(intent)
                dismiss()
            }
        }

        // Opens the funding action in the browser and leaves the sheet open, unlike the other
        // navigation buttons.
        m_content.findViewById<MaterialButton?>(R.id.btn_fund_account)?.setOnClickListener {
            BrowserLauncher.launchSsoAction(requireActivity(), SsoAction.TA_FUND_ACCOUNT)
        }

        // `also` runs even when the view is missing, so setButtonAccessibility receives either the
        // container or null.
        m_content.findViewById<View?>(R.id.orders_count_container)?.apply {
            setOnClickListener {
                ordersAndTradesClickProcessing(OrdersTradesPageType.ORDERS)
            }
        }.also { AccessibilityHelper.setButtonAccessibility(it) }

        m_content.findViewById<View?>(R.id.trades_count_container)?.apply {
            setOnClickListener {
                ordersAndTradesClickProcessing(OrdersTradesPageType.TRADES)
            }
        }.also { AccessibilityHelper.setButtonAccessibility(it) }

        val optionContainer = m_content.findViewById<View>(R.id.option_count_container).also { AccessibilityHelper.setButtonAccessibility(it) }
        val showOptions = AppFeatures.isOptionsEnabled() && !AppContext.instance().getAccountFeatures().hideOptions()
        // When options are shown, the row opens the option expiration screen. When options are
        // hidden, the row and its divider are removed instead.
        if (showOptions) {
            optionContainer?.apply {
                setOnClickListener {
                    val activity = activity
                    val screen = ActivityTracker.getActivityClasses().optionExpirationActivityClass
                    // With no expiration screen class registered, a toast is shown and the sheet
                    // stays open. With a null activity, the tap is only logged.
                    if (activity != null && screen == null) {
                        Toasts.showNotAvailable(activity, R.string.OPTIONS_ITM)
                    } else if (activity != null) {
                        val intent = Intent(activity, screen)
                        activity.startActivity(intent)
                        dismiss()
                    } else {
                        logger().err("Impact Option expiration list cannot be started since activity is null.")
                    }
                }
            }
        } else {
            optionContainer?.visibility = View.GONE
            m_content.findViewById<View?>(R.id.option_count_container_divider)?.visibility = View.GONE
        }

        val recurringInvestmentContainer = m_content.findViewById<View>(R.id.recurring_investment_container).also { AccessibilityHelper.setButtonAccessibility(it) }
        // Both the feature flag and the manager's own enabled state must be true for the
        // recurring-investment row to appear.
        val canShowRecurringInvestment = AppFeatures.isRecurringInvestmentEnabled() && RecurringInvestmentManager.instance().isEnabled

        if (canShowRecurringInvestment) {
            recurringInvestmentContainer?.setOnClickListener { recurringClickProcessing() }
            updateRecurringInvestmentData()
        } else {
            recurringInvestmentContainer.visibility = View.GONE
            m_content.findViewById<View?>(R.id.recurring_investment_container_divider)?.visibility = View.GONE
        }

        // The last visible card above the bottom gets the end-cornered drawable. Trades is last
        // only when both the options and recurring rows are hidden. Options is last when recurring
        // is hidden. With options shown and recurring hidden, trades stays rectangular and options
        // gets the rounded end.
        val isLastContainerPreviousToBottom = !showOptions && !canShowRecurringInvestment

        setContainerBackground(
            m_content.findViewById(R.id.trades_count_container),
            isLastContainerPreviousToBottom
        )

        setContainerBackground(
            optionContainer,
            !canShowRecurringInvestment
        )

        m_searchField = m_content.findViewById(R.id.search_symbols_click)
        m_searchField?.setOnClickListener {
            startSearchScreenForContractDetails()
        }

        m_recentRecycler = m_content.findViewById(R.id.recents_list)
        m_recentRecycler?.addItemDecoration(RecentItemDecoration())

        // Paired with removeCallback in onDestroy, so the loader stops calling this fragment once
        // it is destroyed.
        CompanyLogoLoader.instance().addCallback(m_companyLogoCallback)

        configureScrollButtons()

        // Paired with removal in onDestroyView, which runs while requireContext() is still
        // available.
        AccessibilityHelper.addAccessibilityListener(
            requireContext(),
            m_accessibiilityListener
        )
    }

    private fun setContainerBackground(container: View?, isLast: Boolean) {
        container?.setBackgroundResource(
            if (isLast) R.drawable.impact_card_small_end_cornered
            else R.drawable.impact_card_rectangle_background)
    }

    /**
     * Dismisses this sheet before showing the swap sheet through the parent fragment manager.
     */
    private fun openSwapOrder() {
        dismiss()
        SwapBottomSheetDialogFragment.show(parentFragmentManager)
    }

    private fun setButtonDrawable(button: MaterialButton, iconId: Int) {
        button.setIconResource(iconId)
    }

    /**
     * Re-runs configureScrollButtons on every accessibility state change, so the scroll buttons
     * follow the screen reader being turned on or off.
     */
    private val m_accessibiilityListener = AccessibilityManager.AccessibilityStateChangeListener { configureScrollButtons() }

    /**
     * Scroll buttons are shown when a screen reader is active or the feature check is true. Each
     * tap scrolls by half the list width, with the sign flipped in RTL. For an 800 px list,
     * forward scrolls +400 px in LTR and −400 px in RTL.
     */
    private fun configureScrollButtons() {
        val a11 = AccessibilityHelper.isScreenReaderActive(context)
        val shouldAddScrollButtons = a11 || AppFeatures.isHsbc()
        // heed RTL layout direction
        val direction = if (BaseUIUtil.isRtl()) -1 else 1
        m_content.findViewById<View>(R.id.scroll_back)?.setOnClickListener {
            val view = m_content.findViewById<RecyclerView>(R.id.recents_list)
            view.smoothScrollBy(
                -direction * (view.width / 2), 0
            )
        }
        m_content.findViewById<View>(R.id.scroll_forward)?.setOnClickListener {
            val view = m_content.findViewById<RecyclerView>(R.id.recents_list)
            view.smoothScrollBy(
                direction * (view.width / 2), 0
            )
        }
        // Visibility and margin updates go through runOnUiThread because this method is also
        // reached from the accessibility state listener.
        BaseUIUtil.runOnUiThread {
            m_content.findViewById<View>(R.id.scroll_back_container)?.visibility =
                if (shouldAddScrollButtons) View.VISIBLE else View.GONE
            m_content.findViewById<View>(R.id.scroll_forward_container)?.visibility =
                if (shouldAddScrollButtons) View.VISIBLE else View.GONE
            m_content.findViewById<ViewGroup?>(R.id.recents_list)?.apply {
                val params = layoutParams as ConstraintLayout.LayoutParams
                // The side margins make room for the scroll buttons and drop to 0 when the buttons
                // are hidden. The top and bottom margins are kept, and reassigning layoutParams
                // applies the change.
                val margin = if (shouldAddScrollButtons) resources.getDimensionPixelSize(R.dimen.impact_xl) else 0
                params.setMargins(
                    margin,
                    params.topMargin,
                    margin,
                    params.bottomMargin
                )
                layoutParams = params
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        CompanyLogoLoader.instance().removeCallback(m_companyLogoCallback)
    }

    override fun onDestroyView() {
        AccessibilityHelper.removeAccessibilityListener(
            requireContext(),
            m_accessibiilityListener
        )
        super.onDestroyView()
    }

    /**
     * Logos for all current records are requested again on every resume.
     */
    override fun onResume() {
        super.onResume()
        downloadIcons()
    }

    /**
     * If the subscription is null, nothing opens. Otherwise the subscription decides and can fall
     * back to the base behaviour through the lambda.
     */
    override fun openContractDetails(data: Record) {
        val subscription = subscription as ImpactTradeLaunchpadSubscription?
        subscription?.openContractDetails(data) { super.openContractDetails(data) }
    }

    /**
     * Showing the first recent panel expands the sheet fully so the panel is visible.
     */
    override fun showRecentPanel(position: Int, show: Boolean) {
        super.showRecentPanel(position, show)
        if (show && position == 0) {
            (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Overrides the upgrade step so that a completed switch opens the swap sheet and reports the
     * intent as handled.
     */
    override fun createRoRwSwitchLogic(): RoRwSwitchLogic = object : RoRwSwitchLogic(this) {
        override fun handleUpgradeIntent(context: Activity, intent: Intent): Boolean {
            openSwapOrder()
            return true
        }
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionContext): ImpactTradeLaunchpadSubscription {
        return ImpactTradeLaunchpadSubscription(key)
    }

    /**
     * Opens contract search and dismisses the sheet.
     */
    override fun startSearchScreenForContractDetails() {
        startActivity(IntentUtils.createContractSearchIntent(requireActivity()))
        dismiss()
    }

    /**
     * Records with an empty conid are skipped. A missing map entry counts as false, so each
     * conidExch is requested at most once through this path before base handling runs.
     */
    override fun updateFromRecordInUI(record: Record) {
        if (StringUtils.isNotEmpty(record.conid())) {
            if (!AppLogger.booleanValue(
                    m_logoRequested[record.conidExch()],
                    false
                )
            ) {
                CompanyLogoLoader.instance().loadLogo(record, RECENT_COMPANY_LOGO_TYPE)
                m_logoRequested[record.conidExch()] = true
            }
        }
        super.updateFromRecordInUI(record)
    }

    /**
     * Builds the recents adapter from the subscription and context. The recentList argument is not
     * passed to the adapter.
     */
    fun createRecentAdapter(recentList: List<Record>, context: Context, subs: ImpactTradeLaunchpadSubscription): RecentTradeLaunchpadAdapter {
        return RecentTradeLaunchpadAdapter(
            subs,
            context
        )
    }

    /**
     * Hides the counts and trading buttons and shows the fund-account block in their place.
     */
    fun updateOnFundAccount() {
        m_content.findViewById<View?>(R.id.orders_trades_count_container)?.visibility = View.GONE
        m_content.findViewById<View?>(R.id.trading_buttons)?.visibility = View.GONE
        m_content.findViewById<View?>(R.id.fund_account_container)?.visibility = View.VISIBLE
    }

    /**
     * A count of 0 hides the number and shows the plus icon. A count of 3 shows "3" and hides the
     * icon.
     */
    override fun updateRecurringInvestmentData() {
        val count = RecurringInvestmentManager.instance().recurringCount
        val countView = m_content.findViewById<TextView>(R.id.recurring_investment_item_count)
        countView?.visibility = if (count != 0) View.VISIBLE else View.GONE
        countView?.text =  "$count"
        m_content.findViewById<View?>(R.id.recurring_investment_plus_icon)?.visibility =
            if (count == 0) View.VISIBLE else View.GONE
    }

    /**
     * Requires a non-null subscription; the `!!` throws otherwise.
     */
    private fun downloadIcons() {
        downloadIcons((subscription as BasePortfolioActivity?)!!.records)
    }

    /**
     * Runs on the AppServices executor, only if an instance exists. Every record with a conid is
     * requested whether or not it is already in m_logoRequested, and is then marked as requested.
     */
    private fun downloadIcons(list: List<Record>) {
        val appServices = AppServices.instance()
        appServices?.execute {
            list.forEach { r ->
                if (StringUtils.isNotEmpty(r.conid())) {
                    CompanyLogoLoader.instance().loadLogo(r, RECENT_COMPANY_LOGO_TYPE)
                    m_logoRequested[r.conidExch()] = true
                }
            }
        }
    }

    /**
     * Casts the base m_subscription field to the concrete subscription type this sheet creates.
     */
    override fun locateSubscription(): ImpactTradeLaunchpadSubscription {
        return m_subscription as ImpactTradeLaunchpadSubscription
    }
}
