/*
 * Tests UarDataManager, which loads the user's access rights at login and stores them in
 * UserPersistentStorage. logIn starts a login and waits for both the session and the manager's
 * responded flag, so the rights request has answered before any check. forget resets the manager
 * after each test. One test checks rights fetched from the server and their stored copy. The other
 * logs in as a user whose request fails, writes stored rights, runs init again, and expects the
 * stored rights through the callback.
 */
package app.uar

import app.attrs.SessionTestBase
import app.attrs.AppClient
import atws.shared.persistent.UserPersistentStorage
import atws.shared.uar.UserAccessRight
import com.connection.connect.ConnectionType
import control.AppContext
import login.Credentials
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import utils.Callback

class UarDataManagerTest : SessionTestBase() {

    @After
    fun forget() = UarDataManager.reset()

    private fun logIn(user: String, password: String) {
        AppClient.getInstance().beginLogin(Credentials(user, password, null, false), ConnectionType.LIVE)
        // Waiting only for isLoggedIn could check permissions before the rights arrive, so the
        // responded flag is awaited too.
        await { AppContext.instance().isLoggedIn && UarDataManager.responded.get() }
    }

    @Test
    fun rightsComeFromTheServerAtLoginAndAreStored() {
        logIn("alice", "alice123")

        assertTrue(UarDataManager.isPermitted(UserAccessRight.TRADE_CONFIRMATIONS))
        assertFalse(UarDataManager.isPermitted(UserAccessRight.FINANCIAL_OUTBOUND))
        assertTrue(UarDataManager.hasAccountManagementPermission())
        assertTrue(UserPersistentStorage.getInstance().userAccessRightsData.contains("TAX_BASIS_DECLARATION"))
    }

    @Test
    fun storedRightsAreTheFallbackWhenTheRequestFails() {
        logIn("bob", "bob123")
        // With no rights known, isPermitted permits every right.
        assertTrue("no rights known: all permitted", UarDataManager.isPermitted(UserAccessRight.FINANCIAL_OUTBOUND))
        // The stored JSON lists TRADE_CONFIRMATIONS and UNKNOWN, but the delivered rights are
        // [TRADE_CONFIRMATIONS]: the unknown code is dropped.
        UserPersistentStorage.getInstance().userAccessRightsData =
            """{"success":true,"payload":{"user":{"userHasAccessRights":[{"rightCode":"TRADE_CONFIRMATIONS"},{"rightCode":"UNKNOWN"}]}}}"""

        // init runs after the stored data is written, and the callback records each success as
        // "stored <rights>" and each failure as "failed".
        UarDataManager.init(context())
        val delivered = mutableListOf<String>()
        UarDataManager.addCallback(object : Callback<UarDataManager.UarData?> {
            override fun onSuccess(value: UarDataManager.UarData?) { delivered.add("stored " + value?.accessRights) }
            override fun onFailure(message: String?) { delivered.add("failed") }
        })
        await { delivered.isNotEmpty() }

        // Exactly one success arrives, and no failure. With only TRADE_CONFIRMATIONS known,
        // outbound transfers and account management are both refused.
        assertEquals(listOf("stored [TRADE_CONFIRMATIONS]"), delivered)
        assertFalse(UarDataManager.isPermitted(UserAccessRight.FINANCIAL_OUTBOUND))
        assertFalse(UarDataManager.hasAccountManagementPermission())
    }
}
