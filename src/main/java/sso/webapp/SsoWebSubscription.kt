/*
 * Runs a single sign-on request for a web app and hands the resulting WebAppDataHolder to the Gen2
 * web view container. markShown and onResume call tryStartSso. tryStartSso starts an SsoRequest
 * only when none exists, and only if the action is the default one or the client is not read-only;
 * otherwise it asks the container for read-write access. An SsoRequest stores its result and calls
 * resume() only while the subscription is shown. Its onActivity pushes that result to the
 * container. resetSession clears the request and picks the next launch path from the login state.
 */
package sso.webapp

import android.app.Activity
import atws.activity.base.ActivityDelegate
import atws.activity.webdrv.restapiwebapp.am.Gen2WebViewFragmentContainer
import atws.shared.activity.base.ActivitySubscription
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppDataHolder
import app.attrs.AppClient
import browser.BrowserLauncher
import control.AppContext
import ssoserver.SsoAction

open class SsoWebSubscription(
    private val ssoAction: SsoAction,
    key: BaseSubscription.SubscriptionContext?
) : ActivitySubscription<Activity>(key) {

    /**
     * Set by markResumePending and consumed once, on the next fragment attach.
     */
    private var resumePending: Boolean = false
    private var pendingRequest: SsoRequest? = null
    /**
     * Set only by resetSession while logged out. It makes the next request go through requestSso
     * without an activity, and it is cleared before that call.
     */
    private var firstAttempt: Boolean = false
    /**
     * Gates both onResume restarts and delivery of results in setResult.
     */
    private var shown: Boolean = false

    override fun onResume() {
        if (shown) {
            tryStartSso()
        }
    }

    override fun onFragmentAttached(fragment: ActivityDelegate<*>) {
        super.onFragmentAttached(fragment)
        if (resumePending) {
            resumePending = false
            pendingRequest?.fire()
        }
    }

    override fun getContainer(): Gen2WebViewFragmentContainer<*>? {
        return super.getContainer() as Gen2WebViewFragmentContainer<*>?
    }

    val hasNoPendingRequest: Boolean
        get() = pendingRequest == null

    fun markResumePending() {
        resumePending = true
    }

    fun pushWebData(data: WebAppDataHolder?) {
        data?.let { getContainer()?.updateDataHolder(it) }
    }

    override fun onStop() {
    }

    fun markHidden() {
        shown = false
    }

    fun markShown() {
        shown = true
        // Skips the restart once a result has arrived, so a hidden request's result is reused
        // rather than fetched again.
        if (pendingRequest?.hasResult() != true) {
            tryStartSso()
        }
    }

    fun startSsoRequest() {
        pendingRequest = SsoRequest().also { it.execute() }
    }

    fun tryStartSso() {
        if (hasNoPendingRequest) {
            if (ssoAction.isDefaultAction || !AppClient.getInstance().isReadOnly()) {
                startSsoRequest()
            } else {
                // Cleared so that a later request, after access is granted, uses the
                // activity-based path.
                firstAttempt = false
                getContainer()?.let { it.onRwAccessRequired() }
            }
        }
    }

    fun resetSession() {
        // Logged out gives true, so nothing starts until the screen is shown; logged in gives
        // false, so a new request starts at once.
        firstAttempt = !AppContext.instance().isLoggedIn()
        pendingRequest = null
        if (!firstAttempt) tryStartSso()
    }

    inner class SsoRequest : PendingAction() {

        private var result: WebAppDataHolder? = null

        override fun onActivity(activity: Activity) {
            pushWebData(result)
        }

        fun buildSsoRequest(): SsoAction {
            return ssoAction.copy().showProgressDialog(false)
        }

        fun hasResult(): Boolean {
            return result != null
        }

        fun execute() {
            if (firstAttempt) {
                firstAttempt = false
                BrowserLauncher.requestSso(buildSsoRequest()) { setResult(it) }
            } else {
                // With no activity nothing is sent, yet pendingRequest stays set, so tryStartSso
                // does nothing until resetSession clears it.
                this@SsoWebSubscription.activity()?.let {
                    BrowserLauncher.requestSsoInActivity(it, buildSsoRequest()) { setResult(it) }
                }
            }
        }

        fun setResult(dataRef: WebAppDataHolder?) {
            result = dataRef
            // While hidden the result is only stored; markShown then sees hasResult() and does not
            // start another request.
            if (shown) resume()
        }
    }
}
