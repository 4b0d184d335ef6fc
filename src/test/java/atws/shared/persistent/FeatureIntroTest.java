/*
 * Checks how FeatureIntroManager picks the top feature intro from the last upgrade state and the
 * account type held by ActivityTracker. After an upgrade a demo account gets none, while a paid
 * one gets CRYPTO and the stored upgrade state is cleared. Once one intro is shown, the next call
 * returns null while CRYPTO_PLUS stays to be shown, and states saved through the shared storage
 * come back on restart.
 */
package atws.shared.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import account.AccountType;
import activity.ActivityTracker;
import atws.shared.app.BaseTwsPlatform;

public class FeatureIntroTest extends StorageTestBase {

    /**
     * The base class does not clear ActivityTracker, so the account type is reset here to keep a
     * later test from starting as a paid account.
     */
    @After
    public void logOut() {
        ActivityTracker.instance().setAccountType(null);
    }

    @Test
    public void fullAccountGetsTheTopIntroAtMostOnceADay() throws Exception {
        AppSettings.instance.setLastUpgradeState(BaseTwsPlatform.UpgradeState.UPGRADE.codeName());
        ActivityTracker.instance().setAccountType(new AccountType("demo"));
        FeatureIntroManager manager = FeatureIntroManager.getInstance();
        // The same manager is asked again after the account changes, so its answer follows the
        // current account type.
        assertNull(manager.getTopFeatureIntro2());

        ActivityTracker.instance().setAccountType(new AccountType("paid"));
        assertEquals(FeatureIntro.CRYPTO, manager.getTopFeatureIntro2());
        assertNull("the upgrade is handled once", AppSettings.instance.getLastUpgradeState());

        FeatureIntro.CRYPTO.state(FeatureIntro.State.STATE_SHOWN);
        assertNull("a second intro waits a day", manager.getTopFeatureIntro2());
        assertEquals(FeatureIntro.State.STATE_TO_BE_SHOWN, FeatureIntro.CRYPTO_PLUS.state());

        shared().saveFeatureIntro();
        // The state is changed only in memory after the save; the restart loads the saved
        // TO_BE_SHOWN over it.
        FeatureIntro.CRYPTO_PLUS.state(FeatureIntro.State.STATE_INITIAL);
        restart();
        assertEquals(FeatureIntro.State.STATE_TO_BE_SHOWN, FeatureIntro.CRYPTO_PLUS.state());
    }

    @Test
    public void newUserSeesNoIntro() {
        AppSettings.instance.setLastUpgradeState(BaseTwsPlatform.UpgradeState.NEW_USER.codeName());
        ActivityTracker.instance().setAccountType(new AccountType("paid"));

        assertNull(FeatureIntroManager.getInstance().getTopFeatureIntro2());
        assertEquals(FeatureIntro.State.STATE_SHOWN, FeatureIntro.CRYPTO_PLUS.state());
    }
}
