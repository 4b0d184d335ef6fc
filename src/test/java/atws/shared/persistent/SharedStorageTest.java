/*
 * Checks the shared persistent storage the app opens at start. Messages, dialogs, the time zone
 * and misc URLs survive a restart, and the log upload URL falls back to a default. It also covers
 * a contract cache, the resets, market-data availability (which needs the user storage to be
 * open), SSL acceptance per host, and moving a legacy key file into the permanent storage. A
 * restart builds a new instance over the same files once background saves have run, so each read
 * after it comes from disk.
 */
package atws.shared.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.Test;

import account.AccountType;
import activity.ActivityTracker;
import atws.shared.app.ConmanConnection;

public class SharedStorageTest extends StorageTestBase {

    @Test
    public void appStartOpensTheStorageWhoseStoresSurviveARestart() throws Exception {
        assertNotNull("the app creates it", SharedPersistentStorage.getInstance());
        shared().addMessage("INTRO_MSG");
        shared().addDialog("ORDER_WARN");
        shared().setTimeZone("Europe/Zurich");
        shared().saveMiscUrls(Collections.singletonMap("log_upload", "http://127.0.0.1:9/upload"));

        SharedPersistentStorage restarted = restart();
        assertTrue(restarted.hasMessage("INTRO_MSG"));
        assertTrue(restarted.hasDialog("ORDER_WARN"));
        // Messages and dialogs are kept apart, so a key added as a message is not found as a
        // dialog.
        assertFalse(restarted.hasDialog("INTRO_MSG"));
        assertEquals("Europe/Zurich", restarted.getTimeZone());
        // getLogUploadUrl is static and reads the current instance, so the restarted one is
        // installed first.
        SharedPersistentStorage.setInstance(restarted);
        assertEquals("http://127.0.0.1:9/upload", SharedPersistentStorage.getLogUploadUrl());
    }

    @Test
    public void logUploadUrlFallsBackToTheDefault() {
        assertEquals(SharedPersistentStorage.getDefaultLogUploadUrl(), SharedPersistentStorage.getLogUploadUrl());
        SharedPersistentStorage.destroy();
        // The default comes back both when no URL was saved and when no instance exists after
        // destroy.
        assertEquals(SharedPersistentStorage.getDefaultLogUploadUrl(), SharedPersistentStorage.getLogUploadUrl());
    }

    @Test
    public void contractCacheKeepsOneEntryPerConidUntilCleared() {
        // An empty conid gives null instead of a cache entry.
        assertNull(shared().getContractInfo(""));
        Object first = shared().getContractInfo("265598@SMART");
        assertSame(first, shared().getContractInfo("265598@SMART"));
        shared().clearContractCache();
        // The same key returns the same object until clearContractCache; after it, a new object is
        // made.
        assertNotSame(first, shared().getContractInfo("265598@SMART"));
    }

    @Test
    public void resetAllForgetsSeenFlagsAndTheAccountType() throws Exception {
        shared().addMessage("INTRO_MSG");
        shared().addDialog("ORDER_WARN");
        ActivityTracker.instance().setAccountType(new AccountType("paid"));

        shared().resetAll();

        // resetAll also drops the account type in ActivityTracker, and the cleared flags are
        // saved, as the restart shows.
        assertFalse(ActivityTracker.instance().isFullAccount());
        SharedPersistentStorage restarted = restart();
        assertFalse(restarted.hasMessage("INTRO_MSG"));
        assertFalse(restarted.hasDialog("ORDER_WARN"));
    }

    @Test
    public void marketDataPermissionIsUpdatedAndSaved() throws Exception {
        // Before UserPersistentStorage.init no availability entry is found at all, not even a
        // denied one.
        assertNull("no user storage yet", shared().findDataAvailability("STK", "NYSE"));
        UserPersistentStorage.init("gw1.local", context());
        shared().setDataAvailability("STK", "NYSE", false);
        assertFalse(shared().isDataAvailabilityAllowed("STK", "NYSE"));
        shared().setDataAvailability("STK", "NYSE", true);
        assertTrue(shared().isDataAvailabilityAllowed("STK", "NYSE"));
        // A pair that was never set counts as not allowed.
        assertFalse(shared().isDataAvailabilityAllowed("OPT", "CBOE"));
        shared().saveDataAvailability();

        SharedPersistentStorage restarted = restart();
        assertTrue(restarted.isDataAvailabilityAllowed("STK", "NYSE"));
        // Setting the same pair twice updates one item rather than adding a second.
        assertEquals(1, restarted.dataAvailability.getItems().size());
    }

    @Test
    public void readOnlyUserGetsTheDefaultPermission() {
        UserPersistentStorage.init("gw1.local", context());
        AppSettings.instance.setEnableReadOnlyLogin(true);
        AppSettings.instance.setReadOnlyUsername("ro_user");

        // With read-only login on and a read-only name set, an unknown pair gets the shared
        // DEFAULT_ITEM object itself; resetUser takes that away.
        assertSame(DataAvailabilityItem.DEFAULT_ITEM, shared().findDataAvailability("OPT", "CBOE"));

        shared().resetUser();
        assertNull(shared().findDataAvailability("OPT", "CBOE"));
    }

    @Test
    public void sslAcceptanceIsKeptPerHost() throws Exception {
        shared().updateConmanSslStatus(1L, "gw1.local", ConmanConnection.SslStatus.ACCEPTED);
        shared().updateConmanSslStatus(2L, "gw2.local", ConmanConnection.SslStatus.REJECTED);

        SharedPersistentStorage restarted = restart();
        assertTrue(restarted.isConmanSslAccepted("gw1.local"));
        assertFalse(restarted.isConmanSslAccepted("gw2.local"));
        assertFalse(restarted.isConmanSslAccepted(null));
        // The first argument of updateConmanSslStatus is kept as the entry's timestamp: 2L for the
        // second host.
        assertEquals(2L, restarted.getConmanSslEntry("gw2.local").getTimestamp());
        restarted.clearConmanSsl();
        assertFalse(restarted.isConmanSslAccepted("gw1.local"));
    }

    @Test
    public void legacyPermanentKeyMovesIntoTheKeyStore() throws Exception {
        File legacy = new File(context().getFilesDir(), "raw_data");
        SharedPersistentStorage.writeFile(new byte[] {1, 2, 3, 4}, legacy);
        AppSettings.instance.setReadOnlyUsername("ro_user");

        SharedPersistentStorage restarted = restart();
        assertFalse(restarted.pstStorage.isEmpty());
        // The restart moves the key file's content into pstStorage under PermanentStorage.KEY,
        // because a read-only user name is set.
        assertTrue(restarted.pstStorage.get(PermanentStorage.KEY).length() > 0);

        // A second restart still finds the key in pstStorage, now without the file.
        assertFalse("the key is kept, the file dropped", restart().pstStorage.isEmpty());
        assertFalse(legacy.exists());
    }

    @Test
    public void legacyPermanentKeyStaysWithoutReadOnlyUser() throws Exception {
        SharedPersistentStorage.writeFile(new byte[] {1, 2, 3}, new File(context().getFilesDir(), "raw_data"));
        // Without a read-only user name the file is not moved and pstStorage stays empty.
        assertTrue(restart().pstStorage.isEmpty());
    }
}
