/*
 * Hosts a web page and answers its "invest" action by letting the user pick an account and then
 * opening an invest page in the internal browser. When allocation data is loaded, a bottom sheet
 * account chooser is shown; otherwise the current account is used at once. Picking the current
 * account opens the page directly. Picking another account calls setAccount, and the listener
 * added in startListening opens the page when it is called. The model from the web message is kept
 * in investModel and is read when the browser launch is built.
 */
package app.invest

import account.Account
import account.AccountListener
import atws.activity.base.ActivityDelegate
import atws.activity.webdrv.restapiwebapp.RestWebAppBase
import atws.activity.webdrv.restapiwebapp.RestWebAppUrlLogic
import atws.activity.webdrv.restapiwebapp.WebAppUrlLogicImpl
import atws.impact.explore.iainvest.IAInvestActivity
import atws.shared.account.AccountSelectionCallback
import atws.shared.account.ExpandableAllocationDisplayMode
import atws.shared.account.oe2.Oe2AccountBottomSheetDialogFragment
import atws.shared.activity.base.BaseSubscription.SubscriptionContext
import atws.shared.util.BaseUIUtil
import atws.shared.util.getThemeName
import atws.shared.web.WebAppDataHolder
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import control.AppContext as Control
import org.json.JSONException
import org.json.JSONObject
import browser.BrowserLauncher
import navigation.FragmentTransactionTask
import ssoserver.SsoAction
import ssoserver.SsoActionBrowserType
import utils.AccountId

class AccountInvestWebApp(
    key: SubscriptionContext,
    r: WebAppDataHolder?,
) : RestWebAppBase(key, r) {

    /**
     * Set on each "invest" action and read later by OpenInvestPageTask; it is null until the first
     * such action.
     */
    private var investModel: String? = null

    /**
     * Holds the open account chooser; openInvestPage clears it, so callbacks that arrive after the
     * page was opened do nothing.
     */
    private var accountSheet: Oe2AccountBottomSheetDialogFragment? = null
    /**
     * Registered only between startListening and stopListening; each call opens the invest page
     * for the account it receives.
     */
    private val accountListener = AccountListener {
        openInvestPage(it.accountId())
    }

    private fun showAccountSelector() {
        // The host activity must be a FragmentActivity, or this cast throws ClassCastException.
        val fm = (activity() as FragmentActivity).supportFragmentManager
        accountSheet = Oe2AccountBottomSheetDialogFragment.show(
            fragmentManager = fm,
            builder = Oe2AccountBottomSheetDialogFragment.Builder()
                .setAccount(AccountId.ofNullable(Control.instance().account()))
                .setSelectable(true)
                .setDisplayMode(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT),
            callback = object : AccountSelectionCallback {
                override fun onAccountSelected(account: Account?) {
                    account?.let { a -> 
                        accountSheet?.let {
                            // The page is opened right here only for the account already in use;
                            // for a different account the work passes to setAccount and the
                            // listener.
                            if (Control.instance().account() != a) {
                                Control.instance().setAccount(a, true)
                            } else {
                                openInvestPage(a.accountId())
                            }
                        }
                    }
                }

                override fun getAccountIds(): List<String> {
                    return Control.instance().allocatDataHolder().accounts().map { it.accountId() }.toMutableList()
                }

                override fun onCancel() {
                }
            }
        )
    }

    /**
     * Closes and forgets the chooser first, then schedules the launch as a fragment transaction
     * task. It needs both the delegate and its fragment's parent FragmentManager; if either is
     * missing it only logs an error.
     */
    private fun openInvestPage(acctId: String?) {
        accountSheet?.dismiss()
        accountSheet = null

        val adlgc = activityDelegate()
        val fm = adlgc?.fragment?.parentFragmentManager
        if (fm != null && adlgc != null) {
            OpenInvestPageTask(fm, adlgc, this, acctId).start()
        } else {
            logger().err(".openInvestPage(...) is called while Fragment or its FragmentManager is null.")
        }
    }

    private class OpenInvestPageTask(
        fm: FragmentManager,
        private val activityDelegate: ActivityDelegate<*>,
        private val webApp: AccountInvestWebApp,
        private val accountId: String?
    ) : FragmentTransactionTask(
        fm
    ) {
        /**
         * A null activity is logged and skipped. Otherwise the launch parameters carry the saved
         * model, the chosen account id and the current theme name.
         */
        override fun execute() {
            val activity = activityDelegate.activity
            if (activity == null) {
                webApp.logger().err(".openInvestPage(...) is called while Activity is null.")
                return
            } else {
                val params = SsoAction.IMPACT_INVEST.copy().setActivityClass(IAInvestActivity::class.java)
                    .addParams(
                        mapOf(
                            "model" to webApp.investModel,
                            "accountId" to accountId,
                            "theme" to getThemeName(activityDelegate.fragment.requireContext())
                        )
                    )
                BrowserLauncher.launch(activity, params, SsoActionBrowserType.INTERNAL)
            }
        }
    }

    override fun startListening() {
        super.startListening()
        // The listener is added after the base class has started listening, and in stopListening
        // it is removed before the base class stops, so the two calls stay paired.
        Control.instance().addListener(accountListener)
    }

    @Throws(JSONException::class)
    override fun handleAction(rawMessage: JSONObject, callbackId: String?): String? {
        val action = rawMessage.getString("action")
        when (action) {
            "invest" -> {
                val payload = rawMessage.getJSONObject("data")
                // With org.json, a missing "model" key gives an empty string here, not null.
                investModel = payload.optString("model")

                val allocationData = Control.instance().allocatDataHolder()
                // Without loaded allocation data there is no account list for the chooser, so the
                // page opens with the current account id, or null if there is no account.
                if (allocationData.isLoaded) {
                    // The chooser is a fragment, so it is shown on the UI thread; the branch below
                    // does not switch threads.
                    BaseUIUtil.runOnUiThread {
                        showAccountSelector()
                    }
                } else {
                    openInvestPage(Control.instance().account()?.id())
                }
            }
        }
        // Every action, "invest" included, is also passed to the base class, and its result is
        // returned.
        return super.handleAction(rawMessage, callbackId)
    }

    override fun stopListening() {
        Control.instance().removeListener(accountListener)
        super.stopListening()
    }

    override fun createUrlLogic(): RestWebAppUrlLogic {
        return WebAppUrlLogicImpl(webAppUrl(), this)
    }

    companion object
}
