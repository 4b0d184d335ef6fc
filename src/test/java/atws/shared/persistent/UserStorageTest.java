/*
 * Checks the user storage, opened per gateway host. Settings, quote pages, table layouts and
 * option-chain settings written under one host come back when that host is reopened and not under
 * another. A reopen waits for background saves, resets the static instance and inits it again. The
 * tests also cover an empty gateway name, a push registration id that depends on a stored version,
 * and changed cloud quote pages marking the quotes dirty.
 */
package atws.shared.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import atws.shared.activity.quotes.QuotePageType;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.ui.table.TableLayouts;
import quotedata.QuotePage;

public class UserStorageTest extends StorageTestBase {

    private UserPersistentStorage reopen(String host) throws InterruptedException {
        // This must come before the reset, or the new instance could read the files before a
        // queued save reaches them.
        awaitBackground();
        UserPersistentStorage.reset();
        UserPersistentStorage.init(host, context());
        return UserPersistentStorage.getInstance();
    }

    @Test
    public void userSettingsAreKeptPerGatewayHost() throws Exception {
        UserPersistentStorage.init("gw1.local", context());
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        // A host with no stored data is a new user, for which isSimplifiedOrderEntryMode is true.
        assertTrue("a new user gets the simplified order entry", storage.isSimplifiedOrderEntryMode());
        storage.markUserNotNew();
        storage.setShowExchangeCodes(false);
        QuotePage page = new QuotePage("w1", "Tech", QuotePageType.WATCHLIST, false, Arrays.asList("265598@SMART"));
        storage.saveQuotePages(Collections.singletonList(page), null);
        TableLayouts.load("quotes=SYMBOL,LAST");
        // TableLayouts is its own singleton; saveLayouts writes its current string into this
        // host's storage, and init for another host loads that host's string, empty here.
        storage.saveLayouts();

        UserPersistentStorage reopened = reopen("gw1.local");
        assertEquals(Collections.singletonList(page), reopened.getQuotePages());
        assertFalse(reopened.isShowExchangeCodes());
        assertFalse(reopened.isNewUser());
        assertEquals("quotes=SYMBOL,LAST", TableLayouts.instance().toStorageString());

        UserPersistentStorage other = reopen("gw2.local");
        assertTrue(other.getQuotePages().isEmpty());
        // The second host sees the defaults again: no pages and exchange codes shown.
        assertTrue(other.isShowExchangeCodes());
        assertEquals("", TableLayouts.instance().toStorageString());
    }

    @Test
    public void emptyGatewayNameLeavesNoUserStorage() {
        UserPersistentStorage.init("gw1.local", context());
        UserPersistentStorage.init("", context());
        // An empty name after a valid one leaves no instance at all, rather than keeping the first
        // host's.
        assertNull(UserPersistentStorage.getInstance());
    }

    @Test
    public void pushIdIsDroppedOnANewAppVersion() {
        UserPersistentStorage.init("gw1.local", context());
        PersistentStorage2 settings = UserPersistentStorage.getInstance().getSettings();
        settings.putString("gcm_registration_id", "push-1");
        settings.putInt("gcm_registration_version", 762);
        assertEquals("push-1", UserPersistentStorage.getInstance().getGcmRegistrationId());

        settings.putInt("gcm_registration_version", 761);
        // Only the stored version changed, yet the id now reads as null; at 762 it was returned.
        assertNull(UserPersistentStorage.getInstance().getGcmRegistrationId());
    }

    @Test
    public void changedCloudPageIsUploadedAndTheQuotesMarkedDirty() throws Exception {
        UserPersistentStorage.init("gw1.local", context());
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        List<QuotePage> pages = QuotePage.fromStorageString(QuotePage.toStorageString(
                Collections.singletonList(new QuotePage("w1", "Tech", QuotePageType.WATCHLIST, true, Arrays.asList("1@SMART")))));
        storage.saveQuotePages(pages, null);
        awaitBackground();
        // The first saved set equals the defaults, so nothing counts as changed; the read waits
        // for the queued save work first.
        assertFalse("default pages are not dirty", storage.isQuotesDirty(false));

        storage.saveQuotePages(Collections.singletonList(new QuotePage("w2", "Mine", QuotePageType.WATCHLIST, false, Arrays.asList("2@SMART"))), null);
        awaitBackground();
        assertTrue(storage.isQuotesDirty(false));
        // With true the check also needs the change to be older, per its message a minute, so a
        // change made just now is not dirty yet.
        assertFalse("not a minute old", storage.isQuotesDirty(true));
    }

    @Test
    public void optionChainSettingsDefaultByUpgradeStateAndAreSavedPerUnderlying() throws Exception {
        AppSettings.instance.setLastUpgradeState(BaseTwsPlatform.UpgradeState.NEW_USER.codeName());
        UserPersistentStorage.init("gw1.local", context());
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        assertEquals("8", storage.getCommonChainSettings().get("STRIKES"));
        // Under NEW_USER the common setting gives 8 strikes, and an underlying with nothing saved
        // gets a 3M period.
        assertEquals("3M", storage.getChainSettings("AAPL").get("TIME_PERIOD"));

        storage.saveChainSettings("AAPL", Collections.singletonMap("TIME_PERIOD", "MAX"));
        storage.saveGlobalChainSettings(Collections.singletonMap("STRIKE_STEP", "5"));
        AppSettings.instance.setLastUpgradeState(BaseTwsPlatform.UpgradeState.UPGRADE.codeName());

        UserPersistentStorage reopened = reopen("gw1.local");
        Map<String, String> aapl = reopened.getChainSettings("AAPL");
        assertEquals("MAX", aapl.get("TIME_PERIOD"));
        // A key not in the saved AAPL map reads as null for AAPL.
        assertNull(aapl.get("TRADING_CLASS"));
        assertEquals("3M", reopened.getChainSettings("MSFT").get("TIME_PERIOD"));
        assertEquals("5", reopened.getGlobalChainSettings().get("STRIKE_STEP"));

        // A host with nothing saved, opened under UPGRADE, gives MAX as the period, unlike the 3M
        // seen under NEW_USER.
        assertEquals("MAX", reopen("gw2.local").getChainSettings("MSFT").get("TIME_PERIOD"));
    }
}
