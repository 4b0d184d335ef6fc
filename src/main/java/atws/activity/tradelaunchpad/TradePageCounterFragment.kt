/*
 * Shows a row of counters for orders, trades and, when present, in-the-money options and recurring
 * investments, and sends a tap on each counter to its screen. onCreateGuarded gets the view model,
 * and onViewCreatedGuarded then collects its UI state. Each state is turned into a flat list of
 * items and separators that is handed to the adapter. Taps come back through
 * TradePageCounterListener: orders, trades and recurring with pending entries open the
 * transactions screen, while options and recurring with none go elsewhere. Each resume attaches
 * the host activity to the recurring investment manager.
 */
package atws.activity.tradelaunchpad

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView

import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragment
import atws.activity.base.EmptySubscription
import atws.activity.portfolio.PortfolioContainerFragment
import atws.activity.portfolio.PortfolioPages
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import atws.shared.orderstrades.OrdersTradesPageType
import atws.shared.recurringinvestment.RecurringInvestmentManager
import atws.shared.ui.component.Toasts
import atws.shared.util.BaseUIUtil
import atws.shared.util.OrdersTradesIntentBuilder

import config.UiConfig
import control.AppContext

import text.StringUtils

import browser.BrowserLauncher
import ssoserver.SsoAction

import resources.StringResources

import activity.ActivityTracker

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class TradePageCounterFragment : BaseFragment<BaseSubscription<*>>(), TradePageCounterListener {
    /**
     * Built with this fragment as its click listener, so taps on its rows reach
     * onTradePageCounterClicked.
     */
    private lateinit var m_tradePageCounterColumnAdapter: TradePageCounterAdapter
    /**
     * Set in onCreateGuarded; it must be set before onViewCreatedGuarded starts collecting from
     * it.
     */
    private lateinit var m_viewModel: TradeLaunchpadViewModel

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        m_tradePageCounterColumnAdapter = TradePageCounterAdapter(this)
        view.findViewById<RecyclerView>(R.id.rvTradePageCounter).adapter = m_tradePageCounterColumnAdapter

        // repeatOnLifecycle collects only while the view is at least RESUMED: collection is
        // cancelled when it drops below that and starts again on the next resume. collectLatest
        // drops a render still running when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                m_viewModel.getUiState().collectLatest { state ->
                    render(state)
                }
            }
        }
    }

    private fun render(state: TradePageCounterState) {
        val list = mutableListOf<Any>()

        // Counts the four counters whose text is neither null nor empty; for example, orders "3",
        // trades "1" and the other two null give 2.
        val visibleBadgeCount = listOf(
            !StringUtils.isEmpty(state.trades),
            !StringUtils.isEmpty(state.orders),
            !StringUtils.isEmpty(state.itmOptions),
            !StringUtils.isEmpty(state.recurring),
        ).filter { it }.size

        // Labels are hidden only on a tablet that is not using the phone layout and shows three or
        // more counters; on such a tablet, 3 visible counters give false and 2 give true.
        val needIconLabel = visibleBadgeCount <= 2 || !UiConfig.isTablet() || BaseUIUtil.isPhoneLayout()

        list.add(
            TradePageCounterItem(
                counter = state.orders,
                label = StringResources.getString(R.string.ORDERS),
                counterType = TradePageCounterType.ORDERS,
                needIconLabel = needIconLabel
            )
        )

        // Orders and trades are added for every state, even when their counters are empty, so this
        // first separator is always present.
        list.add(TradePageCounterSeparator(index = 1, needIconLabel = needIconLabel))

        list.add(
            TradePageCounterItem(
                counter = state.trades,
                label = StringResources.getString(R.string.TRADES),
                counterType = TradePageCounterType.TRADES,
                needIconLabel = needIconLabel
            )
        )

        // Pievieno Itm Options sekciju ar separatoru
        state.itmOptions?.let { itmOptions ->
            list.add(TradePageCounterSeparator(index = 2, needIconLabel = needIconLabel))
            // Added whenever itmOptions is non-null, even when it is empty and so not counted in
            // visibleBadgeCount.
            list.add(
                TradePageCounterItem(
                    counter = itmOptions,
                    label = StringResources.getString(R.string.OPTIONS_ITM),
                    counterType = TradePageCounterType.ITM_OPTIONS,
                    needIconLabel = needIconLabel
                )
            )
        }

        // Pievieno Recurring sekciju ar separatoru
        state.recurring?.let { recurring ->
            list.add(TradePageCounterSeparator(index = 3, needIconLabel = needIconLabel))
            // Like options, the recurring section depends only on the value not being null.
            list.add(
                TradePageCounterItem(
                    counter = recurring,
                    label = StringResources.getString(R.string.RECURRING),
                    counterType = TradePageCounterType.RECURRING,
                    needIconLabel = needIconLabel
                )
            )
        }

        // Each call replaces the adapter's whole list with the freshly built one.
        m_tradePageCounterColumnAdapter.submitList(list)
    }

    override fun loggerName(): String {
        return "TradePageCounterFragment"
    }

    override fun allowGlobalSearch(): Boolean {
        return false
    }

    /**
     * The view model is scoped to this fragment, and the fragment's arguments are passed as the
     * factory's default saved-state values.
     */
    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        m_viewModel = ViewModelProvider(
            this,
            SavedStateViewModelFactory(requireActivity().application, this, arguments)
        ).get(TradeLaunchpadViewModel::class.java)
    }

    /**
     * This fragment has no data subscription of its own; its data comes through the view model.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionContext, vararg extraData: Any?): BaseSubscription<*> {
        return  EmptySubscription(key)
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.trade_page_counter_fragment, container, false)
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        val host = activity
        if (host != null) {
            // Attached on every resume, so the manager holds the current host activity.
            RecurringInvestmentManager.instance().attachActivity(host)
        } else {
            logger().err("FragmentActivity was null inside ${loggerName()}")
        }
    }

    override fun onTradePageCounterClicked(type: TradePageCounterType) {

        when (type) {
            TradePageCounterType.ORDERS -> {
                openTransactionsScreen(OrdersTradesPageType.ORDERS)
            }

            TradePageCounterType.TRADES -> {
                openTransactionsScreen(OrdersTradesPageType.TRADES)
            }

            TradePageCounterType.ITM_OPTIONS -> {
                // With options enabled and the portfolio options page turned on, the portfolio
                // container opens through the navigation drawer on its options tab. If the
                // activity has no drawer, the tap does nothing.
                if (AppContext.instance().config().optionsEnabled() && PortfolioPages.pageEnabled(PortfolioPages.OPTIONS)) {
                    val act = activity
                    val nd = if (act is BaseActivity<*>) act.navigationDrawer() else null
                    if (nd != null) {
                        val options = Bundle()
                        options.putBoolean("open_in_root", true)
                        options.putString("atws.activity.tabbed.page.name", PortfolioPages.OPTIONS.symbol())
                        val startPage = Intent()
                        startPage.putExtras(options)
                        nd.openFragment(
                            PortfolioContainerFragment::class.java,
                            startPage
                        )
                    }
                } else if (ActivityTracker.getActivityClasses().optionExpirationActivityClass == null) {
                    // Where the app has no expiration list, the tap says so, as the trade sheet's.
                    activity?.let { Toasts.showNotAvailable(it, R.string.OPTIONS_ITM) }
                } else {
                    // Opened outside the root with open_in_root false, unlike the portfolio route
                    // above, which opens in root.
                    val intent = Intent(activity, ActivityTracker.getActivityClasses().optionExpirationActivityClass)
                    intent.putExtra("open_in_root", false)
                    activity?.startActivity(intent)
                }
            }

            TradePageCounterType.RECURRING -> {
                val mgr = RecurringInvestmentManager.instance()
                val pending = mgr.pendingCount()

                // With no pending recurring investments, the tap starts the recurring-investment
                // SSO action in the browser. Otherwise it opens the recurring page of the
                // transactions screen.
                if (pending == 0) {
                    activityIfSafe?.let { act ->
                        BrowserLauncher.launchSsoAction(act, SsoAction.RECURR_INV)
                    }
                } else {
                    openTransactionsScreen(OrdersTradesPageType.RECURRING)
                }
            }
        }
    }

    /**
     * Shared by the orders, trades and recurring taps; each opens the screen in root.
     */
    private fun openTransactionsScreen(type: OrdersTradesPageType) {
        val activity = activity
        if (activity != null) {
            val intent = OrdersTradesIntentBuilder(type)
                .setOpenInRoot(true)
                .build(activity)
            activity.startActivity(intent)
        } else {
            // With no host activity, nothing is opened and only an error is logged.
            val message = "FragmentActivity was null inside ${loggerName()}"
            logger().err(message)
        }
    }

    /**
     * Only calls super; the adapter and the collector belong to the view lifecycle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
