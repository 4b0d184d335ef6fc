package app.uar

import app.attrs.SessionTestBase
import app.attrs.AppClient
import atws.shared.persistent.UserPersistentStorage
import atws.shared.uar.UserAccessRight
import com.connection.connect.ConnectionType
import control.AppContext
import login.Credentials
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UarDataManagerTest : SessionTestBase() {

    @After
    fun forget() = UarDataManager.reset()

    @Test
    fun storedRightsLimitWhatIsPermitted() {
        assertTrue("no rights known: all permitted", UarDataManager.isPermitted(UserAccessRight.FINANCIAL_OUTBOUND))
        AppClient.getInstance().beginLogin(Credentials("alice", "alice123", null, false), ConnectionType.LIVE)
        await { AppContext.instance().isLoggedIn }
        UserPersistentStorage.getInstance().userAccessRightsData =
            """{"success":true,"payload":{"user":{"userHasAccessRights":[{"rightCode":"TRADE_CONFIRMATIONS"},{"rightCode":"UNKNOWN"}]}}}"""

        UarDataManager.init(context())

        assertTrue(UarDataManager.isPermitted(UserAccessRight.TRADE_CONFIRMATIONS))
        assertFalse(UarDataManager.isPermitted(UserAccessRight.FINANCIAL_OUTBOUND))
        assertFalse(UarDataManager.hasAccountManagementPermission())
    }
}
