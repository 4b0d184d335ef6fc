/*
 * Shows the position section of a contract details screen, with one block for the whole position
 * or one block per visible portfolio partition. A PositionSubscription listens to the contract's
 * Record and posts each update to the UI thread, where updateFromRecordUi either rebuilds the
 * wrappers or refreshes the ones it has, then pushes a position and PnL summary into a header view
 * model owned by the parent fragment. Each PositionWrapper binds the PnL rows and a horizontal
 * list of action buttons, and onRecordChanged decides which buttons are shown. Partition expand
 * states are stored in the subscription, so they survive view rebuilds. onCreateGuardedImpl must
 * fill contractDetailsData before getOrCreateSubscription runs, because createSubscription throws
 * while it is null.
 */
package atws.activity.contractdetails

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.ActivityDelegate
import atws.activity.base.BaseFragment
import atws.activity.contractdetails2.ContractDetailsActivity2
import atws.activity.contractdetails2.GuardedClickListener
import atws.activity.contractdetails2.PnLComputationBottomSheetFragment
import atws.activity.futuredelivery.DeliveryIntentActivity
import atws.app.R
import atws.shared.activity.base.ActivitySubscription
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.base.RoRwSwitchLogic
import atws.shared.orders.swap.SwapBottomSheetDialogFragment
import atws.shared.persistent.AppSettings
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.ui.component.PrivacyDisplayMode
import atws.shared.util.BaseUIUtil
import atws.shared.util.RecordUiUtil
import atws.shared.util.TooltipUtil
import app.attrs.AppClient
import contract.ConidEx
import contract.SecType
import contractselection.ContractSelectedParcelable
import control.AppContext
import control.AppFeatures
import control.Record
import control.RecordListener
import control.RecordRow
import details.ContractDetails
import java.util.HashMap
import marketdata.MarketDataField
import marketdata.MarketDataFieldList
import activity.ActivityTracker
import org.json.JSONException
import org.json.JSONObject
import palette.PaletteColors
import portfolio.AllocationData
import portfolio.FieldList
import portfolio.PortfolioAllocation
import portfolio.PortfolioUtils
import rows.PnlRow
import text.StringUtils
import utils.AppLogger

/**
 * Subclasses choose their subscription type and the header view model class, and supply the
 * layouts and wrapper factories declared abstract below.
 */
abstract class ContractDetailsBasePositionFragment<SubsT : ContractDetailsBasePositionFragment.PositionSubscription, HVM : BottomSheetToHeaderViewModel> : BaseFragment<SubsT>(),
        PositionFragmentCallbacks {

    /**
     * Stays null until onCreateViewGuarded fetches it, so updates that arrive before the view
     * exists skip the header.
     */
    private var headerViewModel: HVM? = null
    private lateinit var contentView: View
    private var positionContainer: ViewGroup? = null
    /**
     * Keyed by allocation id in partition mode, or by NO_PARTITION_ID for the single block; only
     * addDetailedPositions clears and refills it.
     */
    private var positionWrappers: HashMap<String, PositionWrapper> = HashMap()
    var contractSelectedParcelable: ContractSelectedParcelable? = null
    var contractDetailsData: ContractDetailsHolder? = null
    /**
     * Set first from the launch arguments, then replaced by every updateFromRecordUi call.
     */
    var record: Record? = null
    /**
     * Non-null while a close-side sheet is showing; the dismiss result listener resets it so the
     * sheet can open again.
     */
    private var closeSideBottomSheet: TwsBottomSheetDialogFragment? = null

    /**
     * A null holder means no change information is available, as on the first bind from view
     * creation and from onFragmentAttached, and it forces a full rebuild.
     */
    open fun updateFromRecordUi(r: Record, holder: RecordRow?) {
        this.record = r
        val allocations = partitionsToShow(r.partitionAllocationData())
        val isAllocationMode = ContractDetailsActivity2.supportPartitionedPortfolio(r) && AllocationData.hasPartitions(allocations)
        // True only when the row reports POSITION among its changed fields; with a null holder it
        // is false.
        val positionChanged = holder?.changedFields()?.contains(MarketDataField.POSITION) == true
        // a position update that leaves the position at zero rebuilds the layout
        val layoutSwitched = positionChanged && !PortfolioUtils.isNotZero(r.position())
        // Rebuilds when there are no wrappers yet, there is no change info, the position just
        // dropped to zero, or the layout mode disagrees with the wrappers. For example, if the
        // last shown partition goes flat, partitionsToShow returns nothing, allocation mode turns
        // off, NO_PARTITION_ID is missing, and the section is rebuilt as a single block.
        if (positionWrappers.isEmpty() || holder == null || layoutSwitched || (isAllocationMode && positionWrappers.containsKey(NO_PARTITION_ID)) || (!isAllocationMode && !positionWrappers.containsKey(NO_PARTITION_ID))) {
            addDetailedPositions(r)
        }

        if (isAllocationMode) {
            // Partitions without a wrapper are skipped by the null-safe call.
            allocations.forEach { a ->
                val allocationRow = positionWrappers[a.id()]
                allocationRow?.update(r, BaseUIUtil.changeDirection(r, r.netChange(), false))
            }
        } else {
            val allocationRow = positionWrappers[NO_PARTITION_ID]
            allocationRow?.update(r, BaseUIUtil.changeDirection(r, r.netChange(), false))
        }
        headerViewModel?.let {
            // The header gets the formatted position and the mode, so it can present a partitioned
            // position differently.
            it.positionInfo().value = BottomSheetToHeaderViewModel.PositionInfo(PositionFormatter.formatPosition(r), isAllocationMode)
            // PnL info is sent only when daily PnL is enabled; otherwise the null value clears the
            // header's PnL.
            val netChangeData = if (AppClient.instance().showDailyPnl()) {
                BottomSheetToHeaderViewModel.PnlInfo(r.dailyPnl(), r.dailyPnlPercent(), r.unrealizedPnlPercent(), r.totalReturnPercent(),
                        r.realizedPnlPercent(), r.averagePrice(), BaseUIUtil.changeDirection(r, r.netChange(), false),
                        if (AppSettings.instance.isValueHidden()) "" else r.marketValue(), r.isDelayed(), r.pnlCurrency())
            } else {
                null
            }
            it.pnlInfo().value = netChangeData
            it.tooltip().value = r.tooltipText()
        }
    }

    private fun closeSideBottomSheetNewInstance(): TwsBottomSheetDialogFragment {
        return CloseSideBottomSheet()
    }

    /**
     * Opens at most one close-side sheet; repeated clicks are logged and ignored until the sheet
     * reports its dismissal.
     */
    private fun closeSideImpl() {
        if (closeSideBottomSheet == null) {
            closeSideBottomSheet = closeSideBottomSheetNewInstance()
            closeSideBottomSheet?.show(childFragmentManager, "close_side")
        } else {
            AppLogger.warn("CloseSideBottomSheet show is skipped because it is already shown. Possible FastClicks.")
        }
    }

    /**
     * Builds a combo contract from the chosen conidEx and the record's underlying, then opens
     * order entry as a closing order: 'S' when the record is long, 'B' otherwise.
     */
    private fun requestCombo(conidEx: String) {
        record?.let {
            val closeSideCode = if (it.isLong()) 'S' else 'B'
            val cd = ContractDetails.Builder(ConidEx(conidEx)).underlying(it.contractInfo().underlying()).secType(SecType.COMBO.key()).build()
            val contractSelected = ContractSelectedParcelable(cd)
            val intent = Intent(context, ActivityTracker.activityClasses().orderEntryActivity())
            intent.putExtra("atws.contractdetails.data", contractSelected)
            /**
             * The order entry proposes the size of the side: the account's holding of the combo,
             * not the record's position.
             */
            intent.putExtra("atws.act.contractdetails.orderSide", closeSideCode)
            intent.putExtra("atws.activity.orders.sameRecord", true)
            intent.putExtra("atws.activity.order.open.combo.conid", it.conidExch())
            intent.putExtra("atws.act.contractdetails.orderCloseSide", true)

            /**
             * Called before startActivity so subclasses can react to forward navigation; the base
             * implementation does nothing.
             */
            childNavigation(true)
            startActivity(intent)
        }
    }

    /**
     * Reads the record's combo conidEx as JSON and takes the CLSP value for puts and the CLSC
     * value otherwise. optString yields an empty string for a missing key, and a parse failure
     * leaves both values null; in either case no order is requested.
     */
    open fun closeComboSide(isPuts: Boolean) {
        var conidExResultCallsJson: String? = null
        var conidExResultPutsJson: String? = null
        record?.comboConidEx()?.let {
            if (StringUtils.isNotEmpty(it)) {
                try {
                    val conidExJson = JSONObject(it)
                    conidExResultCallsJson = conidExJson.optString("CLSC")
                    conidExResultPutsJson = conidExJson.optString("CLSP")
                } catch (e: JSONException) {
                    AppLogger.error("ContractDetailsBasePositionFragment: cannot parse conidEx $e")
                }
            }
        }
        val currentConid = if (isPuts) conidExResultPutsJson else conidExResultCallsJson
        if (StringUtils.isNotEmpty(currentConid)) {
            // The non-empty check above guarantees a non-null value for the assertion.
            requestCombo(currentConid!!)
        }
    }

    /**
     * Throws when called before onCreateGuardedImpl has built contractDetailsData from the
     * arguments.
     */
    final override fun createSubscription(key: BaseSubscription.SubscriptionContext, vararg extraData: Any?): SubsT {
        return contractDetailsData?.let { createSubscriptionImpl(key, it) }
                ?: throw IllegalStateException("Fragment was not properly initialized. CD data is null")
    }

    abstract fun headerViewModelClass(): Class<HVM>

    open fun onCreateGuardedImpl(savedInstanceState: Bundle?) {
        // requireArguments throws if the fragment was created without arguments.
        contractDetailsData = ContractDetailsHolder(requireArguments())
        contractSelectedParcelable = contractDetailsData?.contractSelected()
        record = contractDetailsData?.contractSelected()?.record()
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // The data must be in place before the subscription is created, because createSubscription
        // depends on it.
        onCreateGuardedImpl(savedInstanceState)
        getOrCreateSubscription()
    }

    override fun childNavigation(forward: Boolean) {
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.contract_details_4_position_section, container, false)

        positionContainer = contentView.findViewById(R.id.position_container)

        // Scoped to the parent fragment, so the header shares this instance; requireParentFragment
        // throws if this fragment is not nested.
        headerViewModel = ViewModelProvider(requireParentFragment()).get(headerViewModelClass())

        // With no record the whole section is hidden; otherwise it is built fully right away,
        // because the holder is null.
        record?.let { updateFromRecordUi(it, null) } ?: run { contentView.visibility = View.GONE }
        // The close-side sheet reports which side was picked; the boolean selects the put or call
        // combo.
        childFragmentManager.setFragmentResultListener("CloseSideBottomSheet.PLACE_ORDER_REQUEST_ID", this) { _, bundle ->
            closeComboSide(bundle.getBoolean("CloseSideBottomSheet.IS_PUTS"))
        }

        childFragmentManager.setFragmentResultListener("CloseSideBottomSheet.DISMISS_REQUEST_ID", this) { _, _ ->
            closeSideBottomSheet = null
        }
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Drops all wrappers and views, then inflates either a header plus one holder per visible
     * partition, or a single holder. The single holder is added only when the formatted position
     * is non-zero, or when PnL is non-zero outside read-only mode; otherwise the container stays
     * empty.
     */
    private fun addDetailedPositions(r: Record) {
        positionWrappers.clear()
        positionContainer?.removeAllViews()
        val allocationIds = partitionsToShow(r.partitionAllocationData())
        val isAllocationMode = ContractDetailsActivity2.supportPartitionedPortfolio(r) && AllocationData.hasPartitions(allocationIds)
        if (isAllocationMode) {
            // Passing the container as root attaches the header directly, while partition holders
            // are inflated detached and added one by one.
            layoutInflater.inflate(partitionHeaderLayoutId(), positionContainer)
            allocationIds.forEach { a ->
                val positionHolder = layoutInflater.inflate(partitionHolderLayoutId(), positionContainer, false)
                positionWrappers[a.id()] = createPartitionWrapper(positionHolder, layoutInflater, a.id())
                positionContainer?.addView(positionHolder)
            }
        } else if (PortfolioUtils.isNotZero(PositionFormatter.formatPosition(r)) || (!AppFeatures.isReadOnlyMode() && pnlIsNotZero(r))) {
            val positionHolder = layoutInflater.inflate(positionHolderLayoutId(), positionContainer, false)
            positionWrappers[NO_PARTITION_ID] = createPositionWrapper(positionHolder, layoutInflater)
            positionContainer?.addView(positionHolder)
        }
    }

    abstract fun positionHolderLayoutId(): Int
    abstract fun partitionHeaderLayoutId(): Int
    abstract fun partitionHolderLayoutId(): Int
    abstract fun createPositionWrapper(containerView: View, inflater: LayoutInflater): PositionWrapper
    abstract fun createPartitionWrapper(containerView: View, inflater: LayoutInflater, allocationId: String): PositionWrapper
    /**
     * Returning null adds no decoration to the button list.
     */
    abstract fun buttonsDecoration(): RecyclerView.ItemDecoration?

    open fun createSubscriptionImpl(key: BaseSubscription.SubscriptionContext, contractDetailsData: ContractDetailsHolder): SubsT {
        @Suppress("UNCHECKED_CAST")
        return PositionSubscription(key, contractDetailsData) as SubsT
    }

    /**
     * A partition is shown only if it is not hidden and either has a non-zero position or, outside
     * read-only mode, a non-zero unrealized or realized PnL.
     */
    fun partitionsToShow(data: AllocationData): List<PortfolioAllocation> {
        return data.getPartitionsForCriteria {
            !it.isHidden() && (PortfolioUtils.isNotZero(it.position()) || (!AppFeatures.isReadOnlyMode() && pnlIsNotZero(it)))
        }
    }

    /**
     * Either unrealized or realized PnL being non-zero is enough.
     */
    private fun pnlIsNotZero(record: Record): Boolean {
        return PortfolioUtils.isNotZero(record.unrealizedPnl()) || PortfolioUtils.isNotZero(record.realizedPnl())
    }

    private fun pnlIsNotZero(allocation: PortfolioAllocation): Boolean {
        return PortfolioUtils.isNotZero(allocation.unrealizedPnl()) || PortfolioUtils.isNotZero(allocation.realizedPnl())
    }

    /**
     * Outlives the fragment's views: it holds the fragment only between attach and detach, and
     * keeps the per-partition expand flags across rebuilds.
     */
    open class PositionSubscription(key: BaseSubscription.SubscriptionContext, val cdData: ContractDetailsHolder) : ActivitySubscription<Activity>(key, true) {
        var fragment: ContractDetailsBasePositionFragment<*, *>? = null
        val expandedByAllocation: MutableMap<String, Boolean> = HashMap()
        /**
         * Fixed at construction from the holder; later updates come through the listener for this
         * same record.
         */
        val record: Record = cdData.record()

        val recordListener: RecordListener = object : RecordListener {
            override fun fieldList(): FieldList {
                return createFieldList()
            }

            override fun marketDataFields(): MarketDataFieldList {
                return buildColumns()
            }

            // Updates may come off the UI thread; the fragment is read again inside the runnable,
            // so a detach in between turns the update into a no-op.
            override fun onRecordUpdate(record: Record, row: RecordRow?) {
                fragment?.activityIfSafe?.runOnUiThread {
                    fragment?.updateFromRecordUi(record, row)
                }
            }
        }

        /**
         * Asks for the portfolio fields the section shows; "dpl" is added only when daily PnL is
         * enabled.
         */
        open fun createFieldList(): FieldList {
            val list = FieldList("c", "cs", "fp", "p", "ap", "fupl", "uplp", "rpl", "mv", "a", "cb")
            if (AppClient.instance().showDailyPnl()) {
                list.add("dpl")
            }
            return list
        }

        open fun buildColumns(): MarketDataFieldList {
            val list = MarketDataFieldList(
                    MarketDataField.SYMBOL, MarketDataField.LAST, MarketDataField.CHANGE, MarketDataField.CHANGE_PERCENT, MarketDataField.BID,
                    MarketDataField.ASK, MarketDataField.CLOSE,
                    MarketDataField.MARK, MarketDataField.DESCRIPTION, MarketDataField.EXCHANGE, MarketDataField.SEC_TYPE, MarketDataField.UNDERLYING, MarketDataField.MARK
            )
            // Cash contracts subscribe to CASH_POSITION instead of POSITION; cost basis, market
            // value and delivery month are added only when their features are allowed.
            if (SecType.isCash(cdData.secType())) {
                list.add(MarketDataField.CASH_POSITION)
            } else {
                list.add(MarketDataField.POSITION)
            }
            if (AppClient.instance().showDailyPnl()) {
                list.add(MarketDataField.DAILY_PNL)
            }
            if (AppContext.instance().allowedFeatures().costBasisAllowed()) {
                list.add(MarketDataField.COST_BASIS)
            }

            if (AppContext.instance().allowedFeatures().marketValueAllowed()) {
                list.add(MarketDataField.MARKET_VALUE)
            }

            if (AppContext.instance().allowedFeatures().deliveryAllowed()) {
                list.add(MarketDataField.DELIVERY_MONTH)
            }
            return list
        }

        fun isExpanded(allocationId: String): Boolean {
            // Partitions with no stored state start collapsed.
            return expandedByAllocation[allocationId] ?: false
        }

        fun setExpanded(allocationId: String, expanded: Boolean): Boolean? {
            // Returns the previous flag, or null if the partition had none.
            return expandedByAllocation.put(allocationId, expanded)
        }

        override fun onFragmentDetached(fragment: ActivityDelegate<*>) {
            // Cleared first so listener callbacks that arrive during detach no longer reach the
            // fragment.
            this.fragment = null
            super.onFragmentDetached(fragment)
        }

        override fun loggerName(): String {
            return "PositionFragmentSubscription"
        }

        override fun onSubscribe() {
            // addListener reports whether the record still needs a market data subscription; only
            // then is subscribeRecord called.
            val isNeedSubscription = record.addListener(recordListener, true)
            if (isNeedSubscription) {
                AppContext.instance().subscribeRecord(record)
            }
        }

        override fun onUnsubscribe() {
            // Only removes the listener; no record unsubscribe call is made here.
            record.removeListener(recordListener, true)
        }

        override fun onFragmentAttached(fragment: ActivityDelegate<*>) {
            super.onFragmentAttached(fragment)
            // Throws ClassCastException if attached to any other fragment type.
            val positionFragment = fragment as ContractDetailsBasePositionFragment<*, *>
            this.fragment = positionFragment

            // A null holder forces a full rebuild against the current record state.
            positionFragment.activityIfSafe?.runOnUiThread {
                this.fragment?.updateFromRecordUi(record, null)
            }
        }
    }

    /**
     * Binds one position block: PnL rows from PositionWrapperBase, a tooltip, and a horizontal
     * list of action buttons. Theme colors are resolved once, from the container's context, when
     * the wrapper is built.
     */
    open inner class PositionWrapper(val containerView: View, val inflater: LayoutInflater) : PositionWrapperBase(containerView) {
        var tooltipView: View? = null
        var tooltipText: TextView? = null
        val buttons = HashMap<Int, Button>()
        val buttonRecycler: RecyclerView? = containerView.findViewById(R.id.button_holder)
        val secondaryTextColor: Int = BaseUIUtil.resolveAttrColor(containerView.context, R.attr.secondary_text)
        val accentColor: Int = BaseUIUtil.resolveAttrColor(containerView.context, R.attr.colorAccent)
        val buyColor: Int = BaseUIUtil.resolveAttrColor(containerView.context, R.attr.buy_blue_100)
        val redColor: Int = BaseUIUtil.resolveAttrColor(containerView.context, R.attr.common_red_100)
        /**
         * A total return row exists only when the inflated layout contains pnl_perc.
         */
        val totalReturnRow: PnlRow? = if (containerView.findViewById<View?>(R.id.pnl_perc) != null) {
            createTotalReturnRow(containerView)
        } else {
            null
        }
        val buttonsAdapter: ButtonsAdapter

        /**
         * The adapter and decoration are set before createButtons, and the buttons exist before
         * any onRecordChanged call adds them to the adapter.
         */
        init {
            buttonRecycler?.layoutManager = LinearLayoutManager(containerView.context, RecyclerView.HORIZONTAL, false)
            buttonsAdapter = ButtonsAdapter()
            buttonRecycler?.adapter = buttonsAdapter

            buttonsDecoration()?.let { itemDecoration ->
                buttonRecycler?.addItemDecoration(itemDecoration)
            }

            BaseUIUtil.setupFaqLink(containerView.findViewById<View>(R.id.position_faq), "mobile_pnl", R.string.PNL_FAQ_WEB_VIEW_CAPTION)
            createButtons()
            initTooltip()
            if (areButtonsAllowed()) {
                // opens the computation details of the clicked PnL value
                val listener = View.OnClickListener { v ->
                    val fieldId = when (v.id) {
                        R.id.avg_px -> "A"
                        R.id.daily_pnl -> "D"
                        R.id.unrl_pnl -> "U"
                        else -> throw IllegalArgumentException("No field id exist to this view.")
                    }
                    record?.let { rec ->
                        val dialog = createPnlDialog(fieldId, rec.conidExch())
                        dialog.show(this@ContractDetailsBasePositionFragment.activity!!.supportFragmentManager, "")
                    }
                }
                avgPriceRow()?.view()?.setOnClickListener(listener)
                unrealizedPnlRow()?.view()?.setOnClickListener(listener)
                dailyPnlRow()?.view()?.setOnClickListener(listener)
            }
        }

        /**
         * updateVisibility shows or hides the tooltip view for the text; the text is set only when
         * it returns true.
         */
        fun updateTooltip() {
            record?.let {
                val text = it.tooltipText()
                if (TooltipUtil.updateVisibility(tooltipView, text)) {
                    tooltipText?.text = text
                }
            }
        }

        fun initTooltip() {
            val view = containerView.findViewById<View>(R.id.zigzagTooltip)
            tooltipView = view
            if (view != null) {
                tooltipText = view.findViewById(R.id.tooltip)
                setTooltipClick()
            }
        }

        /**
         * A tap switches the tooltip between one line and unlimited lines, and only when there is
         * tooltip text.
         */
        open fun setTooltipClick() {
            tooltipView?.setOnClickListener {
                if (StringUtils.isNotEmpty(record?.tooltipText())) {
                    val collapsed = tooltipText?.maxLines == 1
                    tooltipText?.maxLines = if (collapsed) Int.MAX_VALUE else 1
                }
            }
        }

        /**
         * Routes base updates through updateRecord, taking the total return from the record's own
         * percent.
         */
        override fun updateValues(
                record: Record,
                direction: Int,
                position: String?,
                averagePrice: String?,
                marketValue: String?,
                dailyPnl: String?,
                unrealizedPnl: String?,
                costBasis: String?,
                realizedPnl: String?
        ) {
            updateRecord(record, direction, position, averagePrice, marketValue, dailyPnl, unrealizedPnl, record.totalReturnPercent(), costBasis, realizedPnl)
        }

        fun updateRecord(
                r: Record,
                direction: Int,
                position: String?,
                averagePrice: String?,
                marketValue: String?,
                dailyPnl: String?,
                unrealizedPnl: String?,
                totalReturn: String?,
                costBasis: String?,
                realizedPnl: String?
        ) {
            // Binding first lets the base updateValues and the button logic work on this record.
            bindRecord(r)
            super.updateValues(r, direction, position, averagePrice, marketValue, dailyPnl, unrealizedPnl, costBasis, realizedPnl)
            if (StringUtils.isNotEmpty(totalReturn)) {
                // Frozen data is shown in frozen colors unless frozen PnL is allowed. Otherwise
                // direction 1 picks the up background and any other value picks the down one; for
                // example, direction 0 with background colors on gives downBackgroundColor.
                val frozen = r.hasFrozenData() && !AppContext.instance().allowedFeatures().frozenPnlAllowed()
                val isDown = direction == 6
                val isUp = direction == 1
                val backgroundColor = if (useBackgroundColors()) {
                    if (frozen) frozenBackgroundColor else if (isUp) upBackgroundColor else downBackgroundColor
                } else {
                    PaletteColors.NONE
                }
                totalReturnRow?.setValue(totalReturn)
                val textColor = if (frozen) frozenTextColor else pnlTextColor(isDown, totalReturn)
                totalReturnRow?.setColors(textColor, backgroundColor)
            }
            // Each PnL row is clickable for details only while it has a value.
            if (areButtonsAllowed()) {
                avgPriceRow()?.let { updateRow(it, averagePrice) }
                unrealizedPnlRow()?.let { updateRow(it, unrealizedPnl) }
                dailyPnlRow()?.let { updateRow(it, dailyPnl) }
            }
            // Delayed data is shown in italics across the position and PnL rows.
            if (r.isDelayed()) {
                positionRow().setTypefaceStyle(Typeface.ITALIC)
                unrealizedPnlRow().setTypefaceStyle(Typeface.ITALIC)
                marketValueRow().setTypefaceStyle(Typeface.ITALIC)
                realizedPnlRow()?.setTypefaceStyle(Typeface.ITALIC)
                dailyPnlRow()?.setTypefaceStyle(Typeface.ITALIC)
            }
            updateTooltip()
        }

        /**
         * An empty or null value disables details and clicks on the row.
         */
        fun updateRow(row: PnlRow, value: String?) {
            if (StringUtils.isNotEmpty(value)) {
                row.enableDetails()
                row.view().isClickable = true
            } else {
                row.disableDetails()
                row.view().isClickable = false
            }
        }

        /**
         * The map keys are the ids that onRecordChanged uses to show or hide each button: 1 close
         * side, 2 roll, 3 exercise, 4 close position, 5 lorreVik, 6 delivery, 7 tax lots, 8
         * exchange. Most listeners disable the button and re-enable it after their action returns.
         * The lorreVik listener sits in a GuardedClickListener and does not re-enable the button
         * itself.
         */
        fun createButtons() {
            buttons[5] = createButton(
                    lorreVikSpec(),
                    GuardedClickListener(View.OnClickListener { view ->
                        view.isEnabled = false
                        openLorreVik(getAllocation())
                    }))
            buttons[4] = createButton(closePositionSpec(), View.OnClickListener { view ->
                view.isEnabled = false
                closePosition(getAllocation())
                view.isEnabled = true
            })
            buttons[1] = createButton(closeSideSpec(), View.OnClickListener { view ->
                view.isEnabled = false
                closeSide()
                view.isEnabled = true
            })
            buttons[2] = createButton(openRollSpec(), View.OnClickListener { view ->
                view.isEnabled = false
                openRoll()
                view.isEnabled = true
            })
            buttons[3] = createButton(exerciseSpec(), View.OnClickListener { view ->
                view.isEnabled = false
                openExercise()
                view.isEnabled = true
            })
            buttons[6] = createButton(deliverySpec(), View.OnClickListener { view ->
                view.isEnabled = false
                openDelivery()
                view.isEnabled = true
            })
            buttons[7] = createButton(taxLotsButtonSpec(), View.OnClickListener { view ->
                view.isEnabled = false
                openTaxLots()
                view.isEnabled = true
            })
            buttons[8] = createButton(exchangeSpec(), View.OnClickListener { view ->
                view.isEnabled = false
                openSwap()
                view.isEnabled = true
            })
        }

        /**
         * Recomputes every button's visibility after each record change. When the position cannot
         * be closed, close and action buttons use the secondary text color instead of red or
         * accent.
         */
        override fun onRecordChanged(value: String?, changed: Boolean) {
            super.onRecordChanged(value, changed)
            val closeEnabled = canClose()
            val closeColor = if (!closeEnabled) secondaryTextColor else redColor
            val actionColor = if (!closeEnabled) secondaryTextColor else accentColor
            val features = AppContext.instance().allowedFeatures()
            updateButtonColor(4, closeEnabled, closeColor)
            buttons[4]?.let { b ->
                if (this@ContractDetailsBasePositionFragment.record?.needsCloseLabel() == true) {
                    RecordUiUtil.setButtonText(b, R.string.CLOSE_POSITION)
                }
            }
            // Close side also needs a non-empty combo conidEx; record!! throws if no record is
            // bound.
            updateButtonColor(1, closeEnabled && StringUtils.isNotEmpty(record!!.comboConidEx()), closeColor)
            updateButtonColor(2, RecordUiUtil.canRoll(record), actionColor)
            updateButton(3, PortfolioUtils.canExercise(record))
            updateButton(6, record!!.isDeliverable() && AppContext.instance().allowedFeatures().deliveryAllowed() && !AppClient.instance().deliveryDisabled())

            // While an account change is pending, the lorreVik button keeps its previous state.
            if (!AppContext.instance().isAccountChangePending()) {
                updateButton(5, closeEnabled && PortfolioUtils.canUseLorreVik(record))
            } else {
                AppLogger.warn("onRecordChanged ignored - AccountChangePending")
            }

            val allocation = getAllocation()
            // Tax lots need the feature, the record's flag, and either no allocation or one that
            // allows tax lots.
            updateButton(7, features.taxLotsAllowed() &&
                    AppLogger.toBoolean(record!!.taxLotsFlag(), false) && (allocation == null || allocation.allowsTaxLots()))

            updateButtonColor(8, PortfolioUtils.canExchangePosition(record), closeColor)
        }

        /**
         * Each spec pairs a button layout with its label; subclasses can override either one.
         */
        open fun exchangeSpec() = Pair(layoutId(), R.string.EXCHANGE_POSITION)

        /**
         * Null means the whole position; PartitionWrapper returns its own allocation.
         */
        open fun getAllocation(): PortfolioAllocation? = null

        open fun deliverySpec() = Pair(layoutId(), R.string.DELIVERY)

        open fun closeSideSpec() = Pair(layoutId(), R.string.CLOSE_SIDE)
        open fun openRollSpec() = Pair(layoutId(), R.string.ROLL_POSITION)
        open fun closePositionSpec() = Pair(layoutId(), R.string.CLOSE_POSITION)
        open fun taxLotsButtonSpec() = Pair(layoutId(), R.string.TAX_LOTS)
        open fun exerciseSpec() = Pair(layoutId(), R.string.EXERCISE_ROLL)
        open fun lorreVikSpec() = Pair(layoutId(), R.string.EXIT_STRATEGY)

        fun updateButton(buttonKey: Int, show: Boolean) {
            // A hidden button is passed to the adapter as null for its key.
            val button = if (show) {
                buttons[buttonKey]
            } else {
                null
            }
            buttonsAdapter?.let {
                it.setButton(buttonKey, button)
            }
        }

        fun updateButtonColor(
                buttonKey: Int,
                show: Boolean,
                color: Int
        ) {
            // Text color is applied only when default button colors are off; visibility is updated
            // in every case.
            if (!AppFeatures.useDefaultButtonColors()) {
                buttons[buttonKey]?.setTextColor(color)
            }
            updateButton(buttonKey, show)
        }

        /**
         * Opens tax lots for the record's account, conid and exchange; the launch goes through the
         * fragment's read-only/read-write switch logic.
         */
        fun openTaxLots() {
            val intentFactory = ActivityTracker.taxLots()
            val activity = this@ContractDetailsBasePositionFragment.activity!!
            val intent = intentFactory.createIntent(
                    activity,
                    record!!.account().id(),
                    record!!.conid(),
                    record!!.exchange(),
                    null,
                    null
            )
            this@ContractDetailsBasePositionFragment.roRwSwitchLogic().launchActivity(intent)
        }

        /**
         * Passes the allocation id, which is null for the whole-position block.
         */
        fun openLorreVik(allocation: PortfolioAllocation?) {
            val fragment = this@ContractDetailsBasePositionFragment
            ContractDetailsActions.openLorreVik(
                    fragment,
                    record,
                    fragment.contractSelectedParcelable,
                    allocation?.id()
            )
        }

        open fun openRoll() {
            ContractDetailsActions.openRoll(
                    this@ContractDetailsBasePositionFragment,
                    record,
                    true
            )
        }

        fun closeSide() {
            closeSideImpl()
        }

        fun openExercise() {
            this@ContractDetailsBasePositionFragment.activity?.let {
                ActivityTracker.exercise().start(it, record!!.conidExch())
            }
        }

        fun openDelivery() {
            val fragment = this@ContractDetailsBasePositionFragment
            ContractDetailsActions.openActivity(
                    fragment,
                    record,
                    fragment.contractSelectedParcelable,
                    DeliveryIntentActivity::class.java,
                    null
            )
        }

        /**
         * The side is 'S' for a long record and 'B' otherwise, including when no record is bound.
         */
        open fun closePosition(allocation: PortfolioAllocation?) {
            val fragment = this@ContractDetailsBasePositionFragment
            ContractDetailsActions.closePosition(
                    fragment,
                    record,
                    allocation,
                    fragment.contractSelectedParcelable,
                    if (record?.isLong() == true) 'S' else 'B',
                    true
            )
        }

        /**
         * The record is captured before the switch logic runs. If the fragment is still added, the
         * sheet goes to its parent manager; otherwise it goes to the activity's manager, and only
         * when the callback context is a FragmentActivity.
         */
        fun openSwap() {
            val record = this@ContractDetailsBasePositionFragment.record
            if (record != null) {
                val fragment = this@ContractDetailsBasePositionFragment
                RoRwSwitchLogic.run(fragment.requireContext(), null, { context ->
                    if (fragment.isAdded) {
                        SwapBottomSheetDialogFragment.show(record, fragment.parentFragmentManager)
                    } else if (context is FragmentActivity) {
                        SwapBottomSheetDialogFragment.show(record, context.supportFragmentManager)
                    }
                }, null, null)
            }
        }

        /**
         * False when no record is bound.
         */
        open fun canClose() = record?.canClose() ?: false

        fun areButtonsAllowed(): Boolean = !AppFeatures.isReadOnlyMode() && AppContext.instance().allowedFeatures().positionButtonsAllowed()

        /**
         * The row's value is hidden while privacy mode is on.
         */
        open fun createTotalReturnRow(containerView: View): PnlRow {
            return PnlRow(
                    this.containerView,
                    R.id.pnl_perc, R.string.TOTAL_RETURN, PrivacyDisplayMode.HIDE
            )
        }

        open fun createPnlDialog(fieldId: String, conidExch: String): PnLComputationBottomSheetFragment {
            return PnLComputationBottomSheetFragment.newInstance(fieldId, conidExch, null)
        }

        open fun layoutId(): Int {
            return R.layout.contract_details_section_position_button
        }

        /**
         * Inflated without a parent, so the layout root must be a Button or the cast throws.
         */
        fun createButton(
                buttonData: Pair<Int, Int>,
                listener: View.OnClickListener
        ): Button {
            val button = inflater.inflate(buttonData.first, null) as Button
            button.setText(buttonData.second)
            button.setOnClickListener(listener)
            return button
        }

        override fun titleColorOverride(): Int {
            return Int.MIN_VALUE
        }
    }

    companion object {
        /**
         * Map key for the single non-partitioned block, so it can never match an allocation id.
         */
        const val NO_PARTITION_ID = "no_partition"
    }

    /**
     * One partition's block: a summary line that is always visible, and detail rows inside an
     * expansion container that the user toggles by tapping the block.
     */
    open inner class PartitionWrapper(containerView: View, inflater: LayoutInflater, val allocationId: String) : PositionWrapper(containerView, inflater) {

        var titleView: TextView? = containerView.findViewById(R.id.title)
        var positionView: TextView? = containerView.findViewById(R.id.position)
        var dailyPnlView: TextView? = containerView.findViewById(R.id.dailyPnl)
        var expansionContainer: View? = containerView.findViewById(R.id.expansion_container)
        var expansionIcon: ImageView? = containerView.findViewById(R.id.expansion_indicator)

        var expanded: Boolean

        /**
         * The expand state comes from the subscription, so rebuilds keep it; without a
         * subscription the block starts collapsed.
         */
        init {
            containerView.setOnClickListener { toggleExpanded() }
            val subscription = this@ContractDetailsBasePositionFragment.getSubscription()
            expanded = subscription != null && subscription.isExpanded(allocationId)
            BaseUIUtil.setVisible(expansionContainer, expanded)
            updateExpandIcon()
        }

        open fun collapsedIconRes() = R.drawable.circle_outlined_plus

        open fun expandedIconRes() = R.drawable.circle_outlined_minus

        override fun createPnlDialog(fieldId: String, conidExch: String): PnLComputationBottomSheetFragment =
                PnLComputationBottomSheetFragment.newInstance(fieldId, conidExch, getAllocation()!!.account())

        override fun getAllocation(): PortfolioAllocation? {
            // record!! throws if no record is bound.
            return record!!.partitionAllocationData().allocation(allocationId)
        }

        override fun canClose(): Boolean {
            return record?.partitionAllocationData()?.allocation(allocationId)?.canClose() ?: false
        }

        /**
         * bindRecord runs even when the allocation is missing; in that case the views keep their
         * old values.
         */
        override fun update(record: Record?, direction: Int) {
            bindRecord(record)
            val allocation = record?.partitionAllocationData()?.allocation(allocationId)
            if (record != null && allocation != null) {
                // Cash contracts show the raw allocation position, and others show the formatted
                // one.
                val position = if (SecType.isCash(SecType.get(record.secType()))) allocation.position() else allocation.formattedPosition()
                // An empty daily PnL skips the summary value and is passed on to the detail rows.
                val dailyPnl = if (AppClient.instance().showDailyPnl()) allocation.dailyPnl() else ""

                titleView?.text = allocation.title()
                positionView?.text = position
                if (StringUtils.isNotEmpty(dailyPnl)) {
                    val view = dailyPnlView
                    if (view != null) {
                        val frozen = record.hasFrozenData() && !AppContext.instance().allowedFeatures().frozenPnlAllowed()
                        val isDown = direction == 6
                        val isUp = direction == 1
                        val backgroundColor = if (useBackgroundColors()) {
                            if (frozen) frozenBackgroundColor else if (isUp) upBackgroundColor else downBackgroundColor
                        } else {
                            PaletteColors.NONE
                        }
                        // positive values get an explicit sign
                        val value = if (Character.isDigit(dailyPnl[0])) "+$dailyPnl" else dailyPnl
                        val spannable = SpannableString(value)
                        // The background span covers the whole text, including an added plus sign.
                        spannable.setSpan(BackgroundColorSpan(backgroundColor), 0, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        view.text = spannable
                        view.setTextColor(if (frozen) frozenTextColor else pnlTextColor(isDown, dailyPnl))
                        if (record.isDelayed()) {
                            view.setTypeface(null, Typeface.ITALIC)
                        }
                    }
                }
                // The detail rows are filled only while expanded; toggleExpanded calls update
                // again after expanding so they are never left empty.
                if (expanded) {
                    updateRecord(record,
                            direction,
                            position,
                            allocation.averagePrice(),
                            allocation.marketValue(),
                            dailyPnl,
                            allocation.unrealizedPnl(),
                            allocation.totalReturn(),
                            allocation.costBasis(),
                            allocation.realizedPnl())
                }
            }
        }

        /**
         * Saves the new state in the subscription first, so a rebuild keeps it. It then animates
         * layout bounds on the nearest NestedScrollView around the section, switches visibility,
         * and refreshes the values.
         */
        fun toggleExpanded() {
            expanded = !expanded
            this@ContractDetailsBasePositionFragment.getSubscription()?.setExpanded(allocationId, expanded)

            val scrollView = BaseUIUtil.findAncestor(contentView, NestedScrollView::class.java)
            if (scrollView != null) {
                TransitionManager.beginDelayedTransition(scrollView as ViewGroup, ChangeBounds())
            }
            expansionContainer?.visibility = if (expanded) View.VISIBLE else View.GONE
            updateExpandIcon()
            val rec = record
            update(rec, BaseUIUtil.changeDirection(rec, rec?.netChange(), false))
        }

        fun updateExpandIcon() {
            expansionIcon?.setImageResource(if (expanded) expandedIconRes() else collapsedIconRes())
        }
    }
}
