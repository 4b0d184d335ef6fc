/*
 * A bottom-sheet dialog for building a swap: the user picks a contract to sell (the primary, or
 * "swapped", contract) and a contract to buy (the secondary, or "target", contract), then opens an
 * order preview. All swap state lives in a SwapSubscription, which is found in
 * SubscriptionRegistrar by a per-activity key or created lazily, and which can be attached to a
 * parent subscription as a delegate. Contract choices come back from a contract-search activity
 * through onActivityResult and go to subscribePrimary or subscribeSecondary; account choices come
 * from the account chooser sheet through onAccountChanged. UI refreshes are posted to the main
 * looper, and updateUi derives every title, description, enabled flag and order-view state from
 * the load status of both contracts. Instances must be displayed through show(manager), which
 * maintains a static flag that the companion checks to avoid stacking duplicate sheets.
 */
package atws.shared.orders.swap

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.transition.TransitionManager

import atws.activity.base.ActivityDelegate
import atws.activity.base.ActivityLifecycleLogic
import atws.activity.base.AsyncActivity
import atws.shared.account.AccountSelectionCallback
import atws.shared.account.ExpandableAllocationDisplayMode
import atws.shared.account.oe2.Oe2AccountBottomSheetDialogFragment
import app.attrs.SubscriptionRegistrar
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.component.Toasts
import atws.shared.activity.orders.OrderDataParcelable
import atws.shared.activity.orders.OrderUtils
import atws.shared.app.AccountsModel
import atws.shared.orders.preview.OrderPreviewBottomSheetDialogFragment
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.ui.component.PrivacyDisplayMode
import atws.shared.ui.component.PrivacyModeTextView
import atws.shared.util.BaseUIUtil
import atws.shared.util.RequestCodes

import account.Account

import resources.StringResources

import control.AppContext
import control.AppFeatures
import control.Record
import control.accountsInfo
import control.isSwapExcluded
import control.isSwapSource
import control.secTypeObj

import activity.ActivityTracker

import contracts.SearchSections

import contractdetails.ContractDetailsData

import resources.ColorAttr
import resources.StringIds
import resources.ThemeOverlay
import resources.ViewIds

import text.StringUtils

import swap.SwapSubscription

import orders.OrderTypeToken
import orders.TimeInForceToken

import utils.AppLogger
import utils.BottomSheetSwipeHelper
import utils.ResultCallback as Callback
import utils.AccountId as OptionalValue

/**
 * Implements ActivityDelegate so that ActivityLifecycleLogic can treat this fragment like an
 * activity; the lifecycle callbacks below forward to m_logic.
 */
class SwapBottomSheetDialogFragment : TwsBottomSheetDialogFragment(), ActivityDelegate<FragmentActivity> {

    private var m_accountDisplayNameTitle: PrivacyModeTextView? = null
    private var m_accountSelector: View? = null
    private val m_accountChooserListener = AccountChooserListener()
    private var m_buyOrderView: SwapOrderView? = null

    /**
     * Root view from onCreateViewGuarded; findViewById searches only inside it, so lookups return
     * null until the view is inflated.
     */
    private var m_content: View? = null
    private var m_header: ConstraintLayout? = null
    /**
     * Snapshot of the header layout as inflated, cloned in onViewCreated; it is applied when no
     * contract is loaded.
     */
    private val m_defaultConstraintSet = ConstraintSet()
    /**
     * Header layout loaded from the swapBottomSheetTarget resource; it is applied once either
     * contract is loaded.
     */
    private val m_targetConstraintSet = ConstraintSet()
    /**
     * Posting to the main looper makes UI work run after the current call returns and on the UI
     * thread, whatever thread triggered it.
     */
    private val m_handler = Handler(Looper.getMainLooper())
    private val m_logic = ActivityLifecycleLogic(this)
    private var m_previewButton: View? = null
    private var m_sellOrderView: SwapOrderView? = null
    private var m_subscription: SwapSubscription? = null
    /**
     * Cached lazily by subscriptionKey() and cleared in onDestroy, so a recreated fragment builds
     * a new key from its current activity.
     */
    private var m_subscriptionKey: BaseSubscription.SubscriptionContext? = null
    private var m_swapDescription: TextView? = null
    private var m_swapIcon: View? = null
    private var m_swapLinks: SwapOrderLinksView? = null
    private var m_swapTitle: TextView? = null
    /**
     * Evaluated once, when the fragment is constructed; it decides whether an account selector is
     * shown and kept visible in both header layouts.
     */
    private val m_hasMultipleAccounts = !AppContext.instance().accountsInfo().isSingleAccount()
    private val defaultAccountGetCallback = DefaultAccountGetCallback()

    /**
     * Resolution order: the cached field, then a subscription already registered under this
     * fragment's key, then a new SwapSubscription. The result stays cached until onDestroy clears
     * it, so callers never receive null.
     */
    override fun getSubscription(): SwapSubscription {
        var subscription = m_subscription
        if (subscription == null) {
            val rawTracker = SubscriptionRegistrar.get(subscriptionKey()) as SwapSubscription?
            m_subscription = rawTracker
            m_subscription = m_subscription ?: SwapSubscription(subscriptionKey())
            subscription = m_subscription

        }
        return subscription!!
    }

    /**
     * Receives results from the account chooser sheet; onViewCreated reattaches it to an open
     * chooser so that a selection made across a view recreation still reaches this fragment.
     */
    private inner class AccountChooserListener : AccountSelectionCallback {
        override fun onChooserClosed() {}
        override fun onAccountSelected(selected: Account?) {
            onAccountChanged(OptionalValue.ofNullable(selected))
        }

        /**
         * Accounts come from the primary controller's order rules; with no primary contract
         * subscribed, null rules are passed to OrderUtils.
         */
        override fun allowedAccounts(): List<String> {
            val contractDetailsControllerSecondary = getSubscription().primaryController
            val supportedAccounts = OrderUtils.allowedAccounts(contractDetailsControllerSecondary?.orderRules())
            return supportedAccounts
        }
    }

    /**
     * A new account invalidates both contracts: the controllers are dropped and a UI refresh is
     * posted, so the order views fall back to their select state until contracts are subscribed
     * again.
     */
    fun onAccountChanged(accountOpt: OptionalValue<Account>) {
        val prevAccount = getSubscription().account
        getSubscription().account = accountOpt.orElse(null)
        getSubscription().secondaryController = null
        getSubscription().primaryController = null
        onDataModelChanged()

        // The swapped contract preset in the arguments is subscribed only after the first defined
        // account arrives. The argument is removed afterwards so a later account change cannot
        // subscribe it again.
        if (Account.isUndefined(prevAccount)) {
            val conidex = arguments?.getString("atws.activity.conidExchange", null)
            if (conidex != null && getSubscription().primaryController == null && !Account.isUndefined(getSubscription().account)) {
                getSubscription().subscribePrimary(conidex)
                arguments?.remove("atws.activity.conidExchange")
            }
        }
    }

    /**
     * Used when the account selector is tapped. Both outcomes open the chooser; on failure it
     * opens without default-account information.
     */
    private inner class DefaultAccountGetCallback : Callback<AccountsModel.AccountResult> {
        override fun fail(errorMessage: String?) {
            getSubscription().logger().err(".defaultAccountGetCallback.fail Reason: $errorMessage")
            openAccountChooser(null)
        }

        override fun done(accounts: AccountsModel.AccountResult) {
            val defaultAccount = accounts.account()
            getSubscription().logger().err(".defaultAccountGetCallback.done defaultAccount: $defaultAccount")
            openAccountChooser(accounts)
        }

        /**
         * Does nothing when the fragment is detached. The preselected account is the
         * subscription's account, or else the app-wide account, and the default-account option
         * comes from the lookup result when there is one.
         */
        fun openAccountChooser(accounts: AccountsModel.AccountResult?) {
            activity?.let { activity ->
                activity.supportFragmentManager?.let { fm ->
                    Oe2AccountBottomSheetDialogFragment.showChooser(
                        fm,
                        Oe2AccountBottomSheetDialogFragment.Builder()
                            .selectedAccount(OptionalValue.ofNullable(getSubscription().account ?: AppContext.instance().account()))
                            .selectable(true)
                            .searchable(true)
                            .displayMode(
                                ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT
                            )
                            .defaultAccount(OptionalValue.ofNullable(accounts?.account()))
                            .defaultAccountUserChoice(accounts != null && accounts.isUserChoice())
                            .showDefaultAccountOption(true)
                            .dismissOnSelect(true),
                        m_accountChooserListener
                    )
                }
            }
        }
    }

    // Opens the legal disclosures from the link in the fund description
    private inner class DisclosureClickSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            SwapLegalDisclosuresBottomSheetFragment.showDisclosures(parentFragmentManager, isFund())
        }
    }

    /**
     * With several accounts, the matching selector (the fund or the regular variant) is forced
     * visible in both constraint sets, so switching sets never hides it. beginDelayedTransition
     * has to run before applyTo for the constraint change to animate. Does nothing before the
     * header exists.
     */
    private fun animateViewsIfNeeded(withTransition: Boolean, useDefault: Boolean = false) {
        m_header?.let { header ->
            if (withTransition) {
                TransitionManager.beginDelayedTransition(header)
            }
            if (m_hasMultipleAccounts) {
                val id = if (isFund()) ViewIds.mainAccountChooser else ViewIds.oe2AccountSelector
                m_targetConstraintSet.setVisibility(id, View.VISIBLE)
                m_defaultConstraintSet.setVisibility(id, View.VISIBLE)
                m_defaultConstraintSet.setVisibility(ViewIds.accountSeparator, View.VISIBLE)
            }

            if (useDefault) {
                m_defaultConstraintSet.applyTo(header)
            } else {
                m_targetConstraintSet.applyTo(header)
            }
        }
    }

    /**
     * Builds the fund description from a styled string resource. The resource must be a
     * SpannedString carrying at least one Annotation, and the first Annotation marks the
     * disclosure link. If the text contains the placeholder, a primary controller with a display
     * symbol is required.
     */
    private fun getSpannableMFundDescription(resourceId: Int): CharSequence {

        val originalString = getText(resourceId) as SpannedString
        val myBuilder = SpannableStringBuilder(originalString)

        // Replaces the {0} placeholder with the swapped contract name
        val s = originalString.toString()
        // Only the first "{0}" is replaced, and the 3 in index + 3 is its length. For example,
        // with "{0}" at index 10 and symbol "ABC", characters 10–12 become "ABC".
        val index = s.indexOf("{0}")
        if (index > -1) {
            val mainAccountCurrency = getSubscription().primaryController!!.contractData().displaySymbol()!!
            myBuilder.replace(index, index + 3, mainAccountCurrency)
        }

        // Spans are read from the builder after the replacement, so the link range already
        // reflects the shifted text.
        val annotations = myBuilder.getSpans(0, myBuilder.length, Annotation::class.java)
        val linkStar = myBuilder.getSpanStart(annotations[0])
        val linkEnd = myBuilder.getSpanEnd(annotations[0])

        // When disclosure links are hidden, the annotated text is removed instead of being made
        // clickable. Otherwise it receives a click span and the theme link colour.
        return if (!AppContext.hidesDisclosureLinks()) {
            myBuilder.setSpan(DisclosureClickSpan(), linkStar, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            myBuilder.setSpan(ForegroundColorSpan(BaseUIUtil.resolveAttrColor(context, ColorAttr.linkColor)), linkStar, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            myBuilder
        } else {
            myBuilder.removeRange(linkStar, linkEnd)
        }
    }

    /**
     * The security type is set from the arguments in onCreateViewGuarded; fund mode changes
     * strings, the account selector variant, and whether the sell side can be searched.
     */
    private fun isFund() = getSubscription().secTypeField == SearchSections.FUND

    /**
     * The search-type string is sent back as mirror_data so that onActivityResult can tell which
     * side the returned contract belongs to. The current primary contract's conid and symbol go
     * with the request, and for funds so does its fund-family conidex.
     */
    private fun openContractSearch(searchType: String) {
        val activityClass = if (searchType == SWAP_INTENT_KEY) {
            ActivityTracker.activityClasses().swapContractSearchActivity()
        } else {
            ActivityTracker.activityClasses().targetContractSearchActivity()
        }
        // If the host app provides no search screen for this side, a not-available toast is shown
        // instead.
        if (activityClass == null) {
            Toasts.showNotAvailable(requireContext(), StringIds.swapContractSearch)
            return
        }
        val intent = Intent(context, activityClass)
        intent.putExtra("atws.activity.transparent", true)
        intent.putExtra("atws.form.selectcontract.returnToParent", true)
        intent.putExtra("atws.form.selectcontract.swap_contract_search", true)
        intent.putExtra("atws.form.selectcontract.swap_conid", getSubscription().primaryController?.contractData()?.conid())
        intent.putExtra("atws.form.selectcontract.swap_symbol", getSubscription().primaryController?.contractData()?.symbol())
        intent.putExtra("atws.form.selectcontract.mirror_data", searchType)
        if (isFund()) {
            intent.putExtra("atws.form.selectcontract.fund_family_conidex", getSubscription().primaryController?.contractData()?.fundFamilyConidex())
        }
        startActivityForResult(intent, RequestCodes.CONTRACT_SEARCH)
    }

    private fun privacyModeForAccountChooser(): PrivacyDisplayMode {
        return PrivacyDisplayMode.NORMAL
    }

    /**
     * Posted so the lookup runs after pending account changes. When no account is set, the name of
     * Account.NONE is shown.
     */
    private fun refreshAccountName() {
        m_handler.post {
            val account = getSubscription().account
            // The title view does not exist before the view is created;
            // the name is refreshed from onViewCreated then
            m_accountDisplayNameTitle?.let {
                val name = account?.displayName() ?: Account.NONE.displayName()
                it.text = name
            }
        }
    }

    /**
     * The preset argument is removed so that onAccountChanged will not later resubscribe the
     * contract the user replaced.
     */
    private fun selectSwappedPositionContract(conidex: String) {
        arguments?.remove("atws.activity.conidExchange")
        getSubscription().subscribePrimary(conidex)
        updateUi()
    }

    /**
     * The preset target argument is removed so that a recreated view will not resubscribe it over
     * the user's choice.
     */
    private fun selectTargetPositionContract(conidex: String) {
        arguments?.remove("atws.activity.impact.preview.target_conidex")
        getSubscription().subscribeSecondary(conidex)
        updateUi()
    }

    /**
     * Rebuilds the whole sheet from the subscription's state, so it is safe to call repeatedly.
     */
    private fun updateUi() {
        refreshAccountName()
        val primaryLoaded = getSubscription().isPrimaryLoaded()
        val secondaryLoaded = getSubscription().isSecondaryLoaded()
        val anyContractLoaded = primaryLoaded || secondaryLoaded
        // Preview requires both contracts loaded and isContractChanged true; the account check
        // follows.
        val anyLoaded = primaryLoaded && secondaryLoaded && getSubscription().isContractChanged()
        val isAccountSelected = !Account.isUndefined(getSubscription().account)
        m_previewButton?.isEnabled = anyLoaded && isAccountSelected
        // The order views and the links need different conditions: an account for the views, and
        // at least one loaded contract for the links.
        m_buyOrderView?.isEnabled = isAccountSelected
        m_sellOrderView?.isEnabled = isAccountSelected
        m_swapLinks?.isEnabled = anyContractLoaded
        // Title and description depend on which contracts are loaded. For example, if only a
        // non-fund primary with symbol "XYZ" is loaded, the title is swapTitleSwappedOnly
        // formatted with "XYZ" and the description is shown. If both are loaded, the description
        // is hidden.
        when {
            // if both loaded Swap Title with the Swapped and Target symbols
            getSubscription().isPrimaryLoaded() && getSubscription().isSecondaryLoaded() -> {
                val swapTitleString = when (isFund()) {
                    true -> StringIds.fundSwapTitleBoth
                    false -> StringIds.swapTitleBoth
                }
                m_swapTitle?.text = StringResources.format(
                    swapTitleString,
                    getSubscription().primaryController!!.contractData().displaySymbol(),
                    getSubscription().secondaryController!!.contractData().displaySymbol()
                )
                m_swapDescription?.visibility = View.GONE
            }

            // if only Swapped loaded, Swap Title is that of no Target Position
            getSubscription().isPrimaryLoaded() -> {
                val swapTitleString = when (isFund()) {
                    true -> StringIds.fundSwapTitleSwappedOnly
                    false -> StringIds.swapTitleSwappedOnly
                }
                m_swapTitle?.text = StringResources.format(
                    swapTitleString,
                    getSubscription().primaryController!!.contractData().displaySymbol()
                )
                when (isFund()) {
                    true -> {
                        // The fund text carries a ClickableSpan; LinkMovementMethod is needed for
                        // taps on it to reach DisclosureClickSpan.
                        m_swapDescription?.setText(getSpannableMFundDescription(StringIds.fundSwapDescriptionSwappedOnly))
                        m_swapDescription?.movementMethod = LinkMovementMethod.getInstance()
                    }
                    false -> m_swapDescription?.text = StringResources.format(
                        StringIds.swapDescriptionSwappedOnly,
                        getSubscription().primaryController!!.contractData().displaySymbol()
                    )
                }
                m_swapDescription?.visibility = View.VISIBLE
            }

            // if only Target loaded, Swap Title is that of no Swapped Position
            getSubscription().isSecondaryLoaded() -> {
                val swapTitleString = when (isFund()) {
                    true -> StringIds.fundSwapTitleTargetOnly
                    false -> StringIds.swapTitleTargetOnly
                }
                m_swapTitle?.text = StringResources.format(
                    swapTitleString,
                    getSubscription().secondaryController!!.contractData().displaySymbol()
                )
                val swapDescriptionString = when (isFund()) {
                    true -> StringIds.fundSwapDescriptionTargetOnly
                    false -> StringIds.swapDescriptionTargetOnly
                }
                m_swapDescription?.text = StringResources.format(
                    swapDescriptionString,
                    getSubscription().secondaryController!!.contractData().displaySymbol()
                )
                m_swapDescription?.visibility = View.VISIBLE
            }

            // if nothing loaded, Swap Title is default and no mention of Swapped or Target symbols
            else -> {
                val swapTitleString = when (isFund()) {
                    true -> StringIds.fundSwapTitleDefault
                    false -> StringIds.swapTitleDefault
                }
                m_swapTitle?.text = StringResources.getString(swapTitleString)
                val swapDescriptionString = when (isFund()) {
                    true -> StringIds.fundSwapDescriptionDefault
                    false -> StringIds.swapDescriptionDefault
                }
                when (isFund()) {
                    true -> {
                        m_swapDescription?.setText(getSpannableMFundDescription(swapDescriptionString))
                        m_swapDescription?.movementMethod = LinkMovementMethod.getInstance()
                    }
                    false -> m_swapDescription?.text = StringResources.getString(swapDescriptionString)
                }
                m_swapDescription?.visibility = View.VISIBLE
            }
        }

        // The sell view shows the primary contract, or else a loading, failed or select state, in
        // that priority. The buy view also receives the swapped contract and account so it can
        // relate the target to it.
        if (primaryLoaded) {
            activity?.let { activity ->
                val swappedContract = getSubscription().primaryController!!.contractData()
                val swappedContractDetails = getSubscription().primaryController!!.orderRules()!!
                m_sellOrderView?.bindSwappedContract(
                    activity,
                    swappedContract,
                    swappedContractDetails
                )
                m_buyOrderView?.applySwappedContract(swappedContract, swappedContractDetails, getSubscription().account)
            }
        } else if (getSubscription().isPrimaryLoading()) {
            m_sellOrderView?.setLoadingState(getSubscription().secTypeField)
        } else if (getSubscription().isPrimaryFailed()) {
            m_sellOrderView?.setErrorState(getSubscription().getPrimaryConid())
        } else {
            m_sellOrderView?.setSelectState(getSubscription().secTypeField)
        }

        // The buy view receives the target together with the primary data, which may be null, and
        // whether the primary is loaded.
        if (secondaryLoaded) {
            activity?.let { activity ->
                m_buyOrderView?.bindTargetContract(
                    activity,
                    getSubscription().account,
                    getSubscription().secondaryController!!.contractData(),
                    getSubscription().secondaryController!!.orderRules()!!,
                    getSubscription().primaryController?.contractData(),
                    getSubscription().primaryController?.orderRules(),
                    primaryLoaded
                )
            }
        } else if (getSubscription().isSecondaryLoading()) {
            m_buyOrderView?.setLoadingState(getSubscription().secTypeField)
        } else if (getSubscription().isSecondaryFailed()) {
            m_buyOrderView?.setErrorState(getSubscription().getSecondaryConid())
        } else {
            m_buyOrderView?.setSelectState(getSubscription().secTypeField)
        }

        // Compares the preview button's current visibility with whether any contract is loaded.
        // When they differ, the header animates to the target set, or back to the default set when
        // nothing is loaded. Before the view exists the value is null, which always differs, but
        // animateViewsIfNeeded then does nothing.
        val wasAnyLoadedLastChange = m_previewButton?.isVisible
        val shouldAnimateLayoutChange = wasAnyLoadedLastChange != anyContractLoaded
        if (shouldAnimateLayoutChange) {
            animateViewsIfNeeded(
                withTransition = true,
                useDefault = !anyContractLoaded,
            )
        }
    }

    /**
     * Reuses a subscription the parent already holds under the same key, instead of adding a
     * second delegate. If several match, the last one wins.
     */
    override fun attachAsDelegateToParent(parentSubscription: BaseSubscription<Activity>) {
        var existingSubscription: SwapSubscription? = null
        val key = subscriptionKey()
        val existingDelegate = parentSubscription.delegateSubscriptions()
        for (delegate in existingDelegate) {
            if (delegate.key() == key) {
                existingSubscription = delegate as SwapSubscription
            }
        }

        if (existingSubscription == null) {
            parentSubscription.addDelegateSubscription(getSubscription())
        } else {
            m_subscription = existingSubscription
        }
    }

    override fun findViewById(id: Int): View? {
        return m_content?.findViewById(id)
    }

    /**
     * Unlike getSubscription this never creates anything, so it returns null before the first
     * lookup and after onDestroy.
     */
    fun locateSubscription(): BaseSubscription<out Activity>? {
        return m_subscription
    }

    /**
     * The request and result codes are not checked: routing depends only on the mirror_data string
     * echoed back by the search. A search that returns no data is logged and ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            val type = data.getStringExtra("atws.form.selectcontract.mirror_data")
            if (!StringUtils.isNotEmpty(type)) {
                AppLogger.warn("Contract search has not returned MIRROR_DATA string." +
                        " Cannot detect if result is for Swapped or Target.")
                return
            }
            val contractDetailsData = data.getSerializableExtra("atws.contractdetails.data") as ContractDetailsData?
            if (contractDetailsData == null) {
                AppLogger.warn("Contract search has not returned a contract.")
                return
            }
            val contractQuote = contractDetailsData.quoteItem()
            // "swap" goes to the sell side and "target" to the buy side; any other string is only
            // logged.
            if (type == SWAP_INTENT_KEY) {
                selectSwappedPositionContract(contractQuote.conidExch)
            } else if (type == TARGET_INTENT_KEY) {
                selectTargetPositionContract(contractQuote.conidExch)
            } else {
                AppLogger.warn("Contract search has returned a contract without conidex.")
            }
        } else {
            AppLogger.warn("Contract search returned empty result.")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        m_logic.onAttach()
    }

    /**
     * The first getSubscription call recreates the subscription if onDestroy released it; the
     * security type must be set before the view is wired, because onViewCreated checks isFund.
     */
    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Recreates the subscription if it was released in onDestroy
        getSubscription()
        getSubscription().setSecTypeField(SearchSections.get(arguments?.getString("atws.activity.secType")))
        val root: View? = inflater.inflate(ThemeOverlay.swapBottomSheet, container, false)
        if (root != null) {
            BaseUIUtil.applyTitleStyle(root.findViewById<TextView>(ViewIds.sheetTitle))
        }
        m_content = root
        return m_content
    }

    /**
     * Each call posts its own refresh. Because the refresh runs after the current call finishes,
     * updateUi sees the final state, for example after onAccountChanged has subscribed the preset
     * contract.
     */
    fun onDataModelChanged() {
        m_handler.post {
            updateUi()
        }
    }

    /**
     * Releasing the key and the subscription makes the next getSubscription rebuild the key from
     * the current activity and look the subscription up again.
     */
    override fun onDestroy() {
        super.onDestroy()
        m_subscriptionKey = null
        m_subscription = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        m_logic.destroy()
    }

    /**
     * Clears the shared flag so that canShowDialog allows a new sheet.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        m_isDisplaying = false
    }

    override fun onPause() {
        super.onPause()
        m_logic.pause()
    }

    override fun onResume() {
        super.onResume()
        m_logic.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        m_logic.saveInstanceState()
    }

    override fun onStop() {
        super.onStop()
        m_logic.stop()
    }

    /**
     * Wires views, account selection and header layouts, subscribes a preset target, and then runs
     * the first updateUi.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        BaseUIUtil.setupBottomSheetDialog(dialog)
        val sellOrderView = view.findViewById<SwapOrderView>(ViewIds.sellOrderView)
        // In fund mode the sell view gets no click listener, so the swapped fund can only come
        // from the arguments.
        if (!isFund()) {
            sellOrderView.setOnClickListener {
                openContractSearch(SWAP_INTENT_KEY)
            }
        }
        m_sellOrderView = sellOrderView
        val buyOrderView = view.findViewById<SwapOrderView>(ViewIds.buyOrderView)
        buyOrderView.setOnClickListener {
            openContractSearch(TARGET_INTENT_KEY)
        }
        m_buyOrderView = buyOrderView
        m_swapIcon = view.findViewById<View>(ViewIds.swapIcon)

        val swapButton = view.findViewById<View>(ViewIds.previewButton)
        // The sheet is dismissed before the preview opens. The preview receives a market, day,
        // regular-hours-only order for the selected account and primary contract, with the target
        // conidex and side 'S'. The non-null assertions rely on updateUi enabling this button only
        // when an account is selected and both contracts are loaded.
        swapButton.setOnClickListener {
            dismiss()

            val orderData = OrderDataParcelable().apply {
                setAccount(getSubscription().account!!.accountCode())
                setOrderType(OrderTypeToken.MARKET.key())
                setTimeInForce(TimeInForceToken.DAY.key())
                setOutsideRth("false")
                setConidex(getSubscription().primaryController!!.contractData().conidex())
                setTargetConidex(getSubscription().secondaryController!!.conidex())
            }

            OrderPreviewBottomSheetDialogFragment.newInstance(
                getSubscription().primaryController!!.conidex(),
                getSubscription().secondaryController!!.conidex(),
                getSubscription().primaryController!!.contractData().displaySymbol()!!,
                orderData,
                getSubscription().primaryController!!.orderRules()!!,
                'S',
                isFund()
            ).show(parentFragmentManager)
        }
        m_previewButton = swapButton

        m_swapTitle = view.findViewById(ViewIds.swapTitle)
        m_swapDescription = view.findViewById(ViewIds.swapDescription)

        // With one account no selector is shown. Fund mode uses the main account chooser without a
        // tap action; otherwise tapping the OE2 selector requests the default trade account before
        // the chooser opens.
        if (m_hasMultipleAccounts) {
            if (isFund()) {
                val mainAccountChooser = view.findViewById<View>(ViewIds.mainAccountChooser)
                if (mainAccountChooser != null) {
                    val accountName =
                        mainAccountChooser.findViewById<PrivacyModeTextView>(ViewIds.accountTextPrimary)
                    if (accountName != null) {
                        accountName.initPrivacyDisplayMode(privacyModeForAccountChooser())
                    }
                    m_accountDisplayNameTitle = accountName
                    mainAccountChooser.visibility = View.VISIBLE
                }
                m_accountSelector = mainAccountChooser
            } else {
                val oe2AccountSelectionScreenTrigger = view.findViewById<View>(ViewIds.oe2AccountSelector)
                if (oe2AccountSelectionScreenTrigger != null) {
                    val accountName =
                        oe2AccountSelectionScreenTrigger.findViewById<PrivacyModeTextView>(ViewIds.accountTextPrimary)
                    if (accountName != null) {
                        accountName.initPrivacyDisplayMode(privacyModeForAccountChooser())
                    }
                    m_accountDisplayNameTitle = accountName
                    oe2AccountSelectionScreenTrigger.setOnClickListener {
                        AccountsModel.instanceHolder()
                            .onAvailable { model -> model.requestDefaultTradeAccount(OptionalValue.of(defaultAccountGetCallback), false) }
                    }
                    oe2AccountSelectionScreenTrigger.visibility = View.VISIBLE
                }
                m_accountSelector = oe2AccountSelectionScreenTrigger
            }
            refreshAccountName()
        }

        // The default set must be cloned before any constraint set is applied, so that it captures
        // the layout as inflated.
        m_header = view.findViewById(ViewIds.header)
        m_defaultConstraintSet.clone(m_header)
        m_targetConstraintSet.load(context, ThemeOverlay.swapBottomSheetTarget)
        m_swapLinks =
            view.findViewById<SwapOrderLinksView>(ViewIds.swapLinks)?.apply {
                bind(isFund(), AppFeatures.isSwapLinksEnabled()) {
                    SwapLegalDisclosuresBottomSheetFragment.showDisclosures(
                        parentFragmentManager,
                        isFund()
                    )
                }
            }

        // After a restore with a contract already loaded, the target layout is applied at once
        // without animation.
        if (savedInstanceState != null && (getSubscription().isSecondaryLoaded() || getSubscription().isPrimaryLoaded())) {
            animateViewsIfNeeded(withTransition = false)
        }

        // Subscribe models which passed from arguments
        arguments?.getString("atws.activity.impact.preview.target_conidex", null)?.let {
            getSubscription().subscribeSecondary(it)
        }

        val supportFragmentManager = activity?.supportFragmentManager
        if (supportFragmentManager != null) {
            Oe2AccountBottomSheetDialogFragment.reattachListener(
                supportFragmentManager,
                m_accountChooserListener
            )
        }

        updateUi()

        BottomSheetSwipeHelper().attach(this, view)
    }

    /**
     * A null manager is ignored. The flag is set only after the sheet has actually been shown.
     */
    fun show(manager: FragmentManager?) {
        manager?.also {
            super.show(it, TAG)
            m_isDisplaying = true
        }
    }

    /**
     * Built once and cached until onDestroy. An AsyncActivity host contributes its own key so the
     * subscription is scoped to that activity; otherwise only the class name is used.
     */
    fun subscriptionKey(): BaseSubscription.SubscriptionContext {
        var key = m_subscriptionKey
        if (key == null) {
            val activity = activity

            val args = if (activity is AsyncActivity) {
                BaseSubscription.SubscriptionContext(SwapBottomSheetDialogFragment::class.java.name, activity.createSubscriptionKey(), 0, BaseSubscription.ProcessPriority.NORMAL)
            } else {
                BaseSubscription.SubscriptionContext(SwapBottomSheetDialogFragment::class.java.name)
            }
            key = args
            m_subscriptionKey = key
        }
        return m_subscriptionKey!!
    }

    /**
     * Both inherited show overloads throw, so every display goes through show(manager) and keeps
     * m_isDisplaying accurate.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        throw UnsupportedOperationException("Call show(manager: FragmentManager) instead.")
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        throw UnsupportedOperationException("Call show(manager: FragmentManager) instead.")
    }

    override fun getFragment(): Fragment {
        return this
    }

    override fun onPrepareDialog(id: Int, dialog: Dialog?, args: Bundle?): Boolean {
        return false
    }

    override fun onResultCancel() {}

    companion object {

        private const val SUPPORTS_PRIVACY_MODE = false

        private const val TAG = "ImpactSwapBottomSheetDialogFragment"
        /**
         * Companion-level, so it is shared by every instance: set in show(manager) and cleared in
         * onDismiss.
         */
        private var m_isDisplaying = false

        /**
         * Values sent as mirror_data to the contract search and matched when the result returns.
         */
        private const val SWAP_INTENT_KEY = "swap"
        private const val TARGET_INTENT_KEY = "target"

        /**
         * The flag can be stale, for example after process recreation, so a sheet still registered
         * under TAG also counts as displayed.
         */
        fun isDisplaying(manager: FragmentManager?): Boolean {
            var isDisplaying = m_isDisplaying

            // If not marked as shown but the fragment is still attached to the manager,
            // it is treated as shown to prevent duplicate instances.
            if (!isDisplaying && manager?.findFragmentByTag(TAG) is SwapBottomSheetDialogFragment) {
                isDisplaying = true
            }

            return isDisplaying
        }

        /**
         * Requires both that the manager can show fragments now and that no swap sheet is showing.
         */
        fun canShowDialog(manager: FragmentManager?): Boolean {
            return ActivityLifecycleLogic.canShowFragment(manager) && !isDisplaying(manager)
        }

        /**
         * Presets only the target; the sell side starts in its select state.
         */
        @JvmStatic
        private fun newPredefinedBuyInstance(conidex: String): SwapBottomSheetDialogFragment {
            return SwapBottomSheetDialogFragment().apply {
                val args = Bundle().apply {
                    putString("atws.activity.impact.preview.target_conidex", conidex)
                }
                arguments = args
            }
        }

        /**
         * Presets the swapped contract and its security type; onAccountChanged subscribes it once
         * an account is selected.
         */
        @JvmStatic
        private fun newPredefinedSellInstance(conidex: String, secType: SearchSections): SwapBottomSheetDialogFragment {
            return SwapBottomSheetDialogFragment().apply {
                val args = Bundle().apply {
                    putString("atws.activity.conidExchange", conidex)
                    putString("atws.activity.secType", secType.key())
                }
                arguments = args
            }
        }

        /**
         * Swap-source records open with the record as the sell side, excluded records open an
         * empty sheet, and all others open with the record as the target.
         */
        @JvmStatic
        fun show(record: Record, manager: FragmentManager?) {
            if (canShowDialog(manager)) {
                if (record.isSwapSource()) {
                    newPredefinedSellInstance(
                        conidex = record.conidExch(),
                        secType = record.secTypeObj()
                    ).show(manager)
                } else if (record.isSwapExcluded()) {
                    SwapBottomSheetDialogFragment().show(manager)
                } else {
                    val conidex = record.conidExch()
                    newPredefinedBuyInstance(conidex).show(manager)
                }
            }
        }

        fun show(manager: FragmentManager?) {
            if (canShowDialog(manager)) {
                SwapBottomSheetDialogFragment().show(manager)
            }
        }

        @JvmStatic
        fun showPredefinedContractsDialog(
            swappedConidEx: String?,
            targetConidEx: String?,
            manager: FragmentManager?
        ) {
            // Empty or null conidexes are left out of the arguments, so they never trigger a
            // subscription.
            if (canShowDialog(manager)) {
                val fragment = SwapBottomSheetDialogFragment()
                val arguments = Bundle().apply {
                    if (StringUtils.isNotEmpty(swappedConidEx)) {
                        putString("atws.activity.conidExchange", swappedConidEx)
                    }
                    if (StringUtils.isNotEmpty(targetConidEx)) {
                        putString("atws.activity.impact.preview.target_conidex", targetConidEx)
                    }
                }
                fragment.arguments = arguments
                fragment.show(manager)
            }
        }
    }
}
