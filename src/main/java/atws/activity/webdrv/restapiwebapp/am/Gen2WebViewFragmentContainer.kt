package atws.activity.webdrv.restapiwebapp.am

import android.os.Bundle
import atws.activity.base.BaseFragment
import atws.shared.util.BaseUIUtil
import atws.shared.web.WebAppDataHolder
import sso.webapp.SsoWebSubscription
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Container for existing [Gen2WebViewFragment].
 */
abstract class Gen2WebViewFragmentContainer<T : SsoWebSubscription> : BaseFragment<T>() {

    private var m_fragment: Gen2WebViewFragment? = null

    abstract val fragmentTag: String
    abstract val fragmentContainerId: Int

    /**
     * Holds the session status. If the session has been dropped, the SSO context is reset on resume.
     */
    companion object SessionStatus {
        private val s_sessionDropped = AtomicBoolean(false)

        /**
         * Call this to mark session as dropped.
         */
        fun markSessionDropped() = s_sessionDropped.set(true)
    }

    /**
     * Called when webapp is loaded
     */
    open fun onWebAppLoaded() { }

    /**
     * Called when a user tries to access an RW operation and
     * user is not in RW mode.
     */
    open fun onRwAccessRequired() { }

    override fun onCreateGuarded(bundle: Bundle?) {
        // Keeps this container, its child reference and its subscription across configuration
        // changes.
        retainInstance = true
        getOrCreateSubscription()
    }

    override fun onDestroyGuarded() {
        super.onDestroyGuarded()
        // Marks the subscription so that a resume is expected after this destroy.
        subscription?.markResumePending()
    }

    override fun onPauseGuarded() {
        super.onPauseGuarded()
        subscription?.markHidden()
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        subscription?.markShown()

        // Now, check if sso context is dropped and reset if required
        if (s_sessionDropped.get()) {
            // The flag is shared by every container. The session is reset, and the flag cleared,
            // only when this subscription has a request pending; otherwise the flag stays set and
            // the check repeats on the next resume.
            subscription?.let { sub ->
                if (!sub.hasNoPendingRequest) {
                    // A request is pending, so the session is restarted here
                    restartSso()
                    s_sessionDropped.set(false)
                }
            }
        }
    }

    fun restartSso() {
        subscription?.resetSession()
    }

    fun updateDataHolder(dataHolder: WebAppDataHolder) {
        BaseUIUtil.runOnUiThread {
            // This runs before the web view fragment is created and committed.
            onWebAppLoaded()
            // Each call builds a new web view fragment, and the replace below swaps out the one
            // committed by any earlier call.
            val fragment = Gen2WebViewFragment().also { m_fragment = it }

            // The container's own arguments bundle is reused, so the child gets the same extras
            // plus the data holder under this key.
            val bundle = arguments ?: Bundle()
            bundle.putParcelable("atws.activity.webapp.url.data", dataHolder)
            fragment.arguments = bundle

            // Finally, replace actual placeholder with the web view fragment
            childFragmentManager
                .beginTransaction()
                .replace(fragmentContainerId, fragment, fragmentTag)
                .commit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
