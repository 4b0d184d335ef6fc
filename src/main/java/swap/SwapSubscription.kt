/*
 * Subscription behind the swap bottom sheet: it holds the chosen account and security type and
 * owns one primary and one secondary contract controller. On resume it resumes both controllers
 * and, through the accounts model, requests the default account. That callback either switches
 * account and relies on a one-shot listener to tell the fragment, or, when the account already
 * matches, subscribes the primary contract from the fragment's conidExchange argument.
 * subscribePrimary and subscribeSecondary build a new controller only when conidEx or account
 * differ, then start it and request order rules. The status helpers turn each controller's loading
 * state into booleans for the UI.
 */
package swap

import account.Account
import account.AccountListener

import android.app.Activity

import atws.activity.base.ActivityDelegate
import atws.shared.activity.base.BaseFragmentSubscription
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.orders.OrderAccountUtils
import atws.shared.app.AccountsModel
import atws.shared.orders.swap.SwapBottomSheetDialogFragment
import atws.shared.orders.swap.SwapContractController
import atws.shared.ui.component.AccountSwitchHelper

import text.StringUtils

import control.AppContext

import contract.Conid
import contracts.SearchSections

import rules.OrderRulesRequester

import activity.ActivityTracker

import utils.AccountId
import utils.ResultCallback as Callback

class SwapSubscription(context: BaseSubscription.SubscriptionContext) : BaseFragmentSubscription<Activity>(context) {

    /**
     * Read through both secType and secTypeField and written by setSecTypeField. It starts as
     * UNKNOWN, so isStock reports SearchSections.isStock(UNKNOWN) until a type is set.
     */
    var secType: SearchSections = SearchSections.UNKNOWN
    val secTypeField: SearchSections get() = secType

    fun setSecTypeField(secType: SearchSections) {
        this.secType = secType
    }
    /**
     * Account passed to new controllers, initialised from findDefaultAccount. A controller built
     * with a different account is replaced on the next subscribe call.
     */
    var account: Account? = null
    var primaryController: SwapContractController? = null
    var secondaryController: SwapContractController? = null

    init {
        account = findDefaultAccount()
    }

    override fun onResume() {
        primaryController?.resume()
        secondaryController?.resume()

        // The first lambda requests the default account once the model is ready. The second is the
        // other path given to runWhenReady and subscribes the primary contract from the fragment
        // argument.
        AccountsModel.instance().runWhenReady({ onAccountsChanged(this, it) }, { retryConidExchange(this) })
    }

    override fun onPause() {
        primaryController?.pause()
        secondaryController?.pause()
    }

    override fun onFragmentAttached(fragment: ActivityDelegate<*>) {
        super.onFragmentAttached(fragment)
        // Pushes current data to a newly attached swap bottom sheet instead of waiting for the
        // next model change.
        if (fragment is SwapBottomSheetDialogFragment) {
            fragment.onDataModelChanged()
        }
    }

    /**
     * Null when no bottom sheet is attached, it has no arguments, or the conidExchange key is
     * absent.
     */
    fun getConidExchangeArgument(): String? =
        getBottomSheetFragment()?.arguments?.getString("atws.activity.conidExchange", null)

    private fun findDefaultAccount(): Account? {
        // Keeps the current account when it is null or valid and turns an invalid one into null,
        // so null covers both cases.
        return AppContext.instance().currentAccount().let { if (it == null || it.isValid()) it else null }
    }

    /**
     * True when either controller is missing or the two have different conidEx values; two
     * controllers on the same conidEx give false.
     */
    fun isContractChanged(): Boolean = primaryController == null || secondaryController == null || primaryController?.getConidEx() != secondaryController?.getConidEx()

    override fun getBottomSheetFragment(): SwapBottomSheetDialogFragment? = super.getBottomSheetFragment() as? SwapBottomSheetDialogFragment

    val accountCallback: AccountListener = object : AccountListener {
        override fun accountSelected(account: Account?) {
            // One-shot: the listener unregisters itself before notifying the fragment, so it
            // handles only the first selection after defaultAccountCallback adds it.
            AppContext.instance().removeAccountListener(this)
            getBottomSheetFragment()?.onAccountChanged(AccountId.of(account))
        }
    }

    private var defaultAccountCallback: Callback<AccountsModel.AccountsResult> = object : Callback<AccountsModel.AccountsResult> {
        override fun fail(reason: String?) {
            logger().err(".defaultAccountCallback.fail Reason: $reason")
        }

        override fun done(result: AccountsModel.AccountsResult) {
            val swapDefaultAccount: Account? = findDefaultAccount()
            // The fourth argument is true only when the attached fragment carries a conidExchange
            // argument.
            val newAccount = OrderAccountUtils.getOrderDefaultAccount(
                    OrderAccountUtils.getOrderAccounts(null),
                    swapDefaultAccount,
                    result.defaultAccount(),
                    getBottomSheetFragment()?.arguments?.containsKey("atws.activity.conidExchange") == true,
                    false, null
            )

            // An empty account result does nothing: no switch and no subscription.
            if (!Account.isEmpty(newAccount)) {
                if (!StringUtils.areEqual(account, newAccount)) {
                    // The listener is registered before the switch so the resulting selection
                    // reaches accountCallback.
                    AppContext.instance().addAccountListener(accountCallback)
                    AccountSwitchHelper.Companion.switchAccount(newAccount, true, getBottomSheetFragment()?.context)
                } else {
                    // Same account: subscribe directly, and subscribePrimary ignores a repeat call
                    // with the same conidEx and account.
                    getConidExchangeArgument()?.let {
                        subscribePrimary(it)
                    }
                }
            }
        }
    }

    fun isStock(): Boolean = SearchSections.isStock(secType)

    fun requestContractRules(conidEx: String, controller: SwapContractController) {
        // The security type comes from the controller's contract details, not from this
        // subscription's secType field.
        val contractSecType = SearchSections.fromString(controller.getContractDetails().secType())
        OrderRulesRequester.request(ActivityTracker.instance().current(), Conid(conidEx), contractSecType)
    }

    fun subscribeSecondary(conidEx: String) {
        // Rebuilds only on change: the same conidEx and the same account leave the existing
        // controller in place.
        if (StringUtils.stringsDiffer(secondaryController?.getConidEx(), conidEx) || StringUtils.objectsDiffer(secondaryController?.getAccount(), account)) {
            SecondaryContractController(conidEx, this, account).also {
                secondaryController = it
                // Order matters: the controller is assigned, then started, then asked for contract
                // details inside requestContractRules.
                it.start()
                requestContractRules(conidEx, it)
            }
        }
    }

    fun subscribePrimary(conidEx: String) {
        if (StringUtils.stringsDiffer(primaryController?.getConidEx(), conidEx) || StringUtils.objectsDiffer(primaryController?.getAccount(), account)) {
            PrimaryContractController(conidEx, this, account).also {
                primaryController = it
                it.start()
                requestContractRules(conidEx, it)
            }
        }
    }

    fun isPrimaryFailed(): Boolean = isFailed(primaryController)

    fun getPrimaryConid(): String? = primaryController?.getConid()

    fun isPrimaryLoaded(): Boolean = isLoaded(primaryController)

    fun isPrimaryLoading(): Boolean = isLoading(primaryController)

    fun isSecondaryFailed(): Boolean = isFailed(secondaryController)

    fun getSecondaryConid(): String? = secondaryController?.getConid()

    fun isSecondaryLoaded(): Boolean = isLoaded(secondaryController)

    fun isSecondaryLoading(): Boolean = isLoading(secondaryController)

    /**
     * A null controller counts as not failed, and likewise for isLoaded and isLoading, so before
     * any subscribe all six status queries return false.
     */
    private fun isFailed(controller: SwapContractController?): Boolean =
        controller != null && controller.getLoadingState() == SwapContractController.LoadingState.FAILED

    private fun isLoaded(controller: SwapContractController?): Boolean =
        controller != null && controller.getLoadingState() == SwapContractController.LoadingState.LOADED

    private fun isLoading(controller: SwapContractController?): Boolean =
        controller != null && controller.getLoadingState() == SwapContractController.LoadingState.LOADING

    override fun loggerName(): String = "SwapSubscription"

    companion object {
        /**
         * Called from the lambda in onResume; the request is answered by defaultAccountCallback on
         * this subscription.
         */
        fun onAccountsChanged(swapSubscription: SwapSubscription, accountsModel: AccountsModel) {
            accountsModel.requestDefaultAccount(AccountId.of(swapSubscription.defaultAccountCallback), false)
        }

        /**
         * Does nothing when the fragment has no conidExchange argument.
         */
        fun retryConidExchange(swapSubscription: SwapSubscription) {
            swapSubscription.getConidExchangeArgument()?.let {
                swapSubscription.subscribePrimary(it)
            }
        }
    }

}
