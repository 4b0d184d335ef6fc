/*
 * Drives the web app's login and welcome pages on top of RestWebAppBase. handleWebMessage turns
 * page commands into actions: live or paper login, sign-up, email-verified login, or leaving the
 * page. Each action adjusts the paper-trading setting, logs out or navigates. It also manages an
 * SSO restart. onStop flags a restart whenever the web data carries an SSO action. The next back
 * press or dispatched message then calls restartSsoIfPending, which reruns SSO through the parent
 * Gen2 container or the internal browser. While the flag is set, shouldOverrideUrl intercepts
 * every URL for an attached consumer.
 */
package sso.webapp

import android.app.Activity
import android.content.Intent
import atws.activity.base.BaseActivity
import atws.activity.base.CollapseManager
import atws.activity.main.RootContainerActivity
import atws.activity.webdrv.WebAppConsumer
import atws.activity.webdrv.WebDrivenFragment
import atws.activity.webdrv.WebDrivenFragmentActivity
import atws.activity.webdrv.restapiwebapp.RestWebAppBase
import atws.activity.webdrv.restapiwebapp.RestWebAppUrlLogic
import atws.activity.webdrv.restapiwebapp.WebAppUrlLogicImpl
import atws.activity.webdrv.restapiwebapp.am.Gen2WebViewFragment
import atws.activity.webdrv.restapiwebapp.am.Gen2WebViewFragmentContainer
import atws.impact.welcome.ImpactWelcomeActivity
import atws.shared.activity.base.CollapseDoneListener
import atws.shared.activity.base.BaseSubscription
import atws.shared.app.AppStartupParamsMgr
import atws.shared.app.LogoutHelper
import atws.shared.app.BaseTwsPlatform
import atws.shared.persistent.AppSettings
import atws.shared.web.WebAppDataHolder
import browser.BrowserLauncher
import app.attrs.AppClient
import control.AccountsModel
import control.LogoutContext
import activity.ActivityTracker
import org.json.JSONObject
import ssoserver.SsoActionBrowserType

open class WebAppLoginLogic(
    key: BaseSubscription.SubscriptionContext,
    dataHolder: WebAppDataHolder?
) : RestWebAppBase(key, dataHolder) {

    /**
     * Starts true and is cleared only by openLoginEmailVerify; it is read through
     * getAllowRedirect.
     */
    private var allowRedirect: Boolean = true
    /**
     * Set in onStop and cleared only when restartSsoIfPending actually restarts SSO.
     */
    private var ssoRestartPending: Boolean = false

    override fun errorHandle(code: Int, error: String?): Boolean {
        // Codes 100 and 200 are logged as warnings and never reach super.errorHandle.
        if (ERROR_WEB_INITIALISED == code || ERROR_LOGIN_EXPIRED == code) {
            logger().warning(".errorHandle. Message is ignored: $error")
            return false
        }
        return super.errorHandle(code, error)
    }

    fun openPaperTrading(): String? {
        AppSettings.instance.setPaperTrading(true)
        // In email-verification startup mode this only goes back on a WebDrivenFragmentActivity.
        // In any other mode it starts login on the UI thread, unless the client is already in
        // paper mode.
        if (AppStartupParamsMgr.isStartupMode(AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION)) {
            val activity = getContainer()?.activityIfSafe
            if (activity is WebDrivenFragmentActivity) {
                activity.onBackPressed()
            }
        } else {
            if (!AppClient.getInstance().isPaperMode()) {
                (getContainer()?.activityIfSafe as? Activity)?.let {
                    it.runOnUiThread { AppClient.getInstance().startLogin(true, false, null) }
                }
            } else {
                logger().warning("openPaperTradingLoginScreen client is already in paper trading mode")
            }
        }
        return null;
    }

    fun openSignUp() {
        logger().log("openSignUp", true)
        // Logs out first, then posts the collapse to a later turn, so navigation runs after the
        // logout call returns.
        LogoutHelper.logout(AccountsModel.SIGN_UP, false, LogoutContext.WEB_APP)
        BaseTwsPlatform.post {
            val baseActivity = activity() as BaseActivity<*>?
            if (baseActivity != null) {
                CollapseManager.getInstance()
                    .collapseToActivityThen(baseActivity,
                        ActivityTracker.getActivityClasses().rootActivityClass,
                        object : CollapseDoneListener {
                            override fun onCollapsed(topActivity: Activity, wasCollapsed: Boolean) {
                                // The welcome screen opens only when a collapse really happened,
                                // not when the root was already on top.
                                if (wasCollapsed) {
                                    ImpactWelcomeActivity.open(topActivity, true)
                                }
                            }

                            override fun isReached(topActivity: Activity): Boolean {
                                // Exact class comparison, so a subclass of the root activity does
                                // not count as reached.
                                val topActivityClass: Class<out Activity> = topActivity.javaClass;
                                return topActivityClass == ActivityTracker.getActivityClasses().rootActivityClass;
                            }
                        })
            }
        }
    }

    override fun createUrlLogic(): RestWebAppUrlLogic {
        return WebAppUrlLogicImpl(webAppData, this)
    }

    override fun isSessionBound(): Boolean {
        return true
    }

    override fun shouldOverrideUrl(consumer: WebAppConsumer?, url: String?): Boolean {
        // While a restart is pending, every URL for an attached consumer is overridden, keeping
        // the page from navigating before SSO reruns.
        return if (isConsumerAttached(consumer) && ssoRestartPending)
            true
        else
            super.shouldOverrideUrl(consumer, url)
    }

    override fun handleWebMessage(
        message: JSONObject,
        command: String?
    ): String? {
        // shouldIgnoreWebMessage is checked before any command, and ignored commands reply with
        // null.
        return if (shouldIgnoreWebMessage(command)) {
            null
        }
        else when (command) {
            "open_login" -> openLiveLogin()
            "open_paper" -> openPaperTrading()
            "open_home" -> goBackOrClose()
            "open_login_email_verify" -> openLoginEmailVerify(message)
            "open_signup" -> {
                // openSignUp returns nothing, so the null reply is given explicitly.
                openSignUp()
                null
            }
            else -> super.handleWebMessage(message, command)
        }
    }

    fun getAllowRedirect(): Boolean {
        return allowRedirect
    }

    /**
     * The parent Gen2 container is tried first, then a WebDrivenFragmentActivity. If no SSO action
     * exists or neither case applies, the flag stays set and false is returned. The result is true
     * only when the flag was cleared.
     */
    fun restartSsoIfPending(): Boolean {
        if (ssoRestartPending) {
            val baseActivity = activity() as BaseActivity<*>?
            val gen2WebViewFragment: Gen2WebViewFragment? = getContainer() as Gen2WebViewFragment?
            val fragment = gen2WebViewFragment?.parentFragment
            webAppData?.ssoAction()?.let { ssoAction ->
                if (fragment != null && fragment is Gen2WebViewFragmentContainer<*>) {
                    fragment.restartSso();
                    ssoRestartPending = false
                    return true
                }
                else if (baseActivity != null && baseActivity is WebDrivenFragmentActivity) {
                    // The action opens in the internal browser before the web app activity is
                    // finished.
                    BrowserLauncher.openSso(ssoAction, SsoActionBrowserType.INTERNAL)
                    baseActivity.finishWebAppActivity()
                    ssoRestartPending = false
                    return true
                }
            }
        }
        return false
    }

    override fun onBackPressed() {
        // A successful restart consumes the back press.
        if (!restartSsoIfPending())
            super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        // Set on every stop while an SSO action exists, even if a restart is already pending.
        if (null != webAppData?.ssoAction())
            ssoRestartPending = true
    }

    override fun dispatchMessage(
        consumer: WebAppConsumer,
        command: String?
    ) {
        // A pending SSO restart replaces the message dispatch
        if (restartSsoIfPending())
            return
        // Reached only when no restart took place.
        super.dispatchMessage(consumer, command)
    }

    fun openLiveLogin(): String? {
        AppSettings.instance.setPaperTrading(false)
        // Turns paper trading off before logging out toward the login screen.
        LogoutHelper.logout(AccountsModel.LOGIN, true, LogoutContext.WEB_APP)
        return null
    }

    fun openLoginEmailVerify(message: JSONObject?): String? {
        // Cleared before the mode check, so it stays false even when the error branch runs.
        allowRedirect = false
        AppSettings.instance.setPaperTrading(false)
        val startupMode = AppStartupParamsMgr.startupMode()
        if (startupMode == AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION) {
            val activity = getContainer()?.activityIfSafe
            if (activity is WebDrivenFragmentActivity) {
                activity.finishWebAppActivity()
                // The activity is finished first, then logout uses the state derived from the
                // startup mode.
                LogoutHelper.logout(startupMode.logoutState(), true, LogoutContext.WEB_APP)
            }
        } else {
            logger().err(".openLiveTradingLoginScreen failed. Client is not Email verification mode")
        }
        return null
    }

    fun goBackOrClose(): String? {

        // The container's fragment is used only if it is a WebDrivenFragment.
        val fragment = getContainer()?.fragment as? WebDrivenFragment<*>
        // A fragment that is missing, not a WebDrivenFragment, or that returns false from
        // onBackPressed leads to closing the activity and reopening the root.
        if (fragment?.onBackPressed() != true) {
            getContainer()?.activityIfSafe?.let {
                it.runOnUiThread {
                    if (it is WebDrivenFragmentActivity) {
                        it.finishWebAppActivity()
                    } else {
                        it.finish()
                    }
                    // The root container is restarted with its current root fragment and a flag to
                    // open in root.
                    val intent = Intent(it, RootContainerActivity::class.java)
                    intent.putExtra("atws.root.fragment", ActivityTracker.instance().rootFragment())
                    intent.putExtra("open_in_root", true)
                    it.startActivity(intent)
                }
            }
        }
        return null
    }

    companion object {
        private const val ERROR_LOGIN_EXPIRED: Int = 100
        private const val ERROR_WEB_INITIALISED: Int = 200

    }
}
