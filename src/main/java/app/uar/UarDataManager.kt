/*
 * Holds the user's access rights and uses them to gate permissions and to filter SSO link lists.
 * init loads any stored copy, schedules a 2-second timeout and requests fresh rights from the web
 * service. Success, failure and timeout race, and only the first to flip responded notifies the
 * queued callbacks. If the request fails or times out and a stored copy exists, callbacks still
 * receive that stored data. All changes to data, responded and pendingCallbacks that must happen
 * together are guarded by synchronizing on responded.
 */
package app.uar

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import atws.shared.persistent.UserPersistentStorage
import atws.shared.uar.UserAccessRight
import atws.shared.web.WebService

import control.AppContext
import control.LinkRegistry

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

import ssolinks.LinkProcessor
import ssolinks.SsoLink

import links.LinkType
import links.LinksDescriptor

import text.StringUtils

import utils.AppLogger
import utils.Callback
import utils.SsoDefaults

internal object UarDataManager {
    @JvmField
    val instance: UarDataManager = this

    /**
     * Null means no rights are known, and isPermitted and hasAccountManagementPermission then
     * allow everything.
     */
    private var data: UarData? = null
    @Volatile
    private var timeoutTimer: Timer? = null
    /**
     * False while a request is outstanding, so addCallback queues instead of answering at once;
     * reset and init set it back to false.
     */
    val responded = AtomicBoolean(false)
    val pendingCallbacks: MutableList<Callback<UarData?>> = CopyOnWriteArrayList()

    fun isPermitted(userAccessRight: UserAccessRight) = data.let { it == null || it.accessRights.contains(userAccessRight) }

    fun reset() = synchronized(responded) {
        responded.set(false)
        pendingCallbacks.clear()
        data = null
    }

    /**
     * Filters only when the first link has a subtype that is itself a UAR-required link type;
     * otherwise the registry list is returned unchanged. When filtering applies but data is null,
     * unsuccessful or has no rights, filterLinks yields an empty list and not the original links.
     */
    internal fun getLinks(linkType: String) = LinkRegistry.instance().links()[linkType]?.let { links ->
        links.takeIf { it.isNotEmpty() && links[0].hasSubType() }
                ?.let { it[0].subType() }
                ?.takeIf { isUarRequired(it) }
                ?.let { filterLinks(links, data) } ?: links
    }

    /**
     * UAR-required types wait for the UAR outcome, then fetch and filter; other types register
     * with the registry directly.
     */
    fun getOrRequestLinks(linkType: String, linkProcessor: LinkProcessor) {
        if (isUarRequired(linkType)) {
            addCallback(UarLinksCallback(linkType, linkProcessor))
        } else {
            LinkRegistry.instance().register(linkType, linkProcessor)
        }
    }

    internal fun addCallback(callback: Callback<UarData?>) {
        // Checking and adding under the same lock that onRequestFailed and onRequestSucceeded use
        // to drain the queue stops a callback from landing after the drain and never firing.
        synchronized(responded) {
            // Add callback to queue unless the request has been processed already, then follow up with the data.
            if (!responded.get()) {
                pendingCallbacks.add(callback)
                return
            }
        }
        callback.onSuccess(data)
    }

    fun init(context: Context) {
        if (AppContext.instance().accountFeatures.isUarEnabled && AppContext.isUarSupported()) {
            // The stored copy is loaded first so a later failure or timeout can fall back on it.
            UserPersistentStorage.getInstance()?.userAccessRightsData?.let { if (StringUtils.isNotEmpty(it)) data = UarData(it) }

            if (StringUtils.isNotEmpty(SsoDefaults.value())) {
                responded.set(false)

                // The timer starts before the request so that a request that never answers still
                // resolves the queued callbacks.
                scheduleTimeout()

                WebService.requestUar(context, UarRequestCallback())
            }
        }
    }

    /**
     * Returns true when data or its rights list is null; otherwise at least one held right must be
     * an account-management right.
     */
    internal fun hasAccountManagementPermission(): Boolean = data?.accessRights?.let { userAccessRights ->
        userAccessRights.any { UserAccessRight.ACCOUNT_MANAGEMENT_PERMISSIONS.contains(it) }
    } ?: true

    private fun isUarRequired(linkType: String): Boolean = AppContext.instance().accountFeatures.isUarEnabled &&
            AppContext.isUarSupported() &&
            isUarApplicable(linkType)

    private fun isUarApplicable(linkType: String) = LinkType.getByLinkType(linkType)?.isUarApplicable() ?: false

    /**
     * Entries whose rightCode has no matching UserAccessRight are skipped; a null or empty array
     * gives an empty list.
     */
    private fun parseAccessRights(array: JSONArray?) = array?.let {
        mutableListOf<UserAccessRight>().apply {
            it.takeIf { it.length() > 0 }?.let {
                for (i in 0 until it.length()) {
                    UserAccessRight.getByKey(it.getJSONObject(i).optString("rightCode"))?.let { this.add(it) }
                }
            }
        }
    } ?: mutableListOf()

    private fun onRequestFailed(message: String) {
        val callbacks = synchronized(responded) {
            // Returns when another outcome already won. The queue is copied and cleared under the
            // lock, and the callbacks then run outside it.
            if (!responded.compareAndSet(false, true)) return
            pendingCallbacks.toList().also { pendingCallbacks.clear() }
        }
        timeoutTimer?.cancel()
        // With stored data present, failure is reported to callbacks as success carrying the
        // stored rights.
        data?.let {
            callbacks.forEach { it.onSuccess(data) }

            AppLogger.log("UARDataManager: requesting UAR failed. Using stored UAR Response.")
            AppLogger.log(message)
        } ?: run {
            AppLogger.log("UARDataManager: requesting UAR failed. No stored UAR response. Proceeding with fail.")
            callbacks.forEach { it.onFailure(message) }
        }
    }

    private fun onRequestSucceeded(uarData: UarData) {
        val callbacks = synchronized(responded) {
            if (!responded.compareAndSet(false, true)) return
            pendingCallbacks.toList().also { pendingCallbacks.clear() }
        }
        timeoutTimer?.cancel()
        callbacks.forEach { it.onSuccess(uarData) }
    }

    private fun filterLinks(menuLinks: List<SsoLink>?, uar: UarData?): MutableList<SsoLink> {
        // A link stays when its descriptor needs no right or the needed right is held; links with
        // no descriptor are dropped.
        if (menuLinks != null && uar != null && uar.success && uar.accessRights.isNotEmpty()) {
            return menuLinks.filter { link ->
                LinksDescriptor.getByLinkKey(link.key)?.let { linkDesc ->
                    linkDesc.uar() == null || uar.accessRights.contains(linkDesc.uar())
                } ?: false
            }.toMutableList()
        }
        return mutableListOf()
    }

    /**
     * Cancels any earlier timer so only one timeout is pending; it fires onRequestFailed after
     * 2000 ms.
     */
    fun scheduleTimeout() = Timer().also { timeoutTimer?.cancel(); timeoutTimer = it }.schedule(UarTimeoutTask(), 2000L)

    private fun persistUarData(uar: UarData) {
        UserPersistentStorage.getInstance()?.setUserAccessRightsData(uar.rawJson)
    }

    fun setData(uar: UarData?) { data = uar }

    // ************* INNER CLASSES ********************
    internal class UarData(
        val rawJson: String?,
        val json: JSONObject? = if (rawJson != null) JSONObject(rawJson) else null,
        val success: Boolean = json?.optBoolean("success") ?: false,
        val payload: JSONObject? = json?.optJSONObject("payload"),
        val user: JSONObject? = payload?.optJSONObject("user"),
        accessRightsJson: JSONArray? = user?.optJSONArray("userHasAccessRights"),
        val accessRights: List<UserAccessRight> = parseAccessRights(accessRightsJson)
    )

    internal class UarLinksCallback(val linkType: String, val linkProcessor: LinkProcessor) : Callback<UarData?> {
        override fun onFailure(message: String?) {
            AppLogger.log("UARDataManager: failed to getOrRequestLinks. Reason: $message")
        }

        override fun onSuccess(value: UarData?) {
            // Fetches with true and wraps the caller's processor so the fetched list for this type
            // is filtered by the delivered rights.
            return LinkRegistry.instance().fetch(linkType, true, FilteredLinksCallback(linkType, value, linkProcessor))
        }

        internal class FilteredLinksCallback(val linkType: String, val uar: UarData?, val linkProcessor: LinkProcessor) : LinkProcessor {

            override fun onFailure(message: String?) {
                linkProcessor.onFailure(message)
            }

            override fun onLinks(links: MutableMap<String, MutableList<SsoLink>>) {
                // Only a present, non-empty list for this type is replaced; other entries in the
                // map pass through untouched.
                links[linkType]?.let { if (it.isNotEmpty()) links.put(linkType, filterLinks(it, uar)) }
                linkProcessor.onLinks(links)
            }
        }
    }

    internal class UarRequestCallback : Callback<String> {
        override fun onFailure(message: String?) {
            onRequestFailed("UARDataManager: failed to get UAR data from the API. Reason: $message")
        }

        override fun onSuccess(value: String?) {
            try {
                val uar = UarData(value) // throws JSONException when parsing fails
                // Data is set before responded flips, so a callback added right after the flip
                // reads the new rights through addCallback.
                setData(uar)
                onRequestSucceeded(uar)

                // Stored after callbacks run, so the next init can fall back on this response.
                persistUarData(uar)

                if (AppContext.isVerboseLogging()) AppLogger.debug("Received UAR JSON: $value", true)
            } catch (e: JSONException) {
                onRequestFailed("Service response ($value) processing error: ${e.message}")
            }
        }
    }

    internal class UarTimeoutTask : TimerTask() {
        /**
         * Runs on the Timer thread and reports failure; if the response already won,
         * onRequestFailed returns without action.
         */
        override fun run() = onRequestFailed("User Access Rights request timed out.")
    }
}
