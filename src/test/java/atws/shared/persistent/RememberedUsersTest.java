/*
 * Checks the two user lists kept by the shared storage, both read back after a restart. The demo
 * list keeps only the latest demo user, and its password only when AppSettings allows storing it.
 * Known-user entries that share a value are merged. Neither list shows the plain name or password
 * in its raw stored string, and resetUserData empties the known users.
 */
package atws.shared.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import login.UserCredentialsForDemoEmail;

public class RememberedUsersTest extends StorageTestBase {

    @Test
    public void demoUserIsOneEntryAndKeepsItsPasswordOnlyWhenAllowed() throws Exception {
        shared().refreshDemoUser(new UserCredentialsForDemoEmail("a@mail.test", "pw1", null, true));
        shared().refreshDemoUser(new UserCredentialsForDemoEmail("b@mail.test", "pw2", null, true));

        SharedPersistentStorage restarted = restart();
        // The second demo user replaces the first rather than being added, so the list holds one
        // entry.
        assertEquals(1, restarted.demo.getUsers().size());
        assertEquals("b@mail.test", restarted.getFirstDemoUser().getUsername());
        // Without the store-password setting the password reads back as an empty string, not null.
        assertEquals("", restarted.getFirstDemoUser().getPassword());

        AppSettings.instance.setStoreDemoPwd(true);
        restarted.refreshDemoUser(new UserCredentialsForDemoEmail("c@mail.test", "pw3", null, true));
        restarted = restart();
        assertEquals("pw3", restarted.getDemoValue("c@mail.test"));
        assertFalse("stored encrypted", restarted.storage.getString("demo").contains("pw3"));
    }

    @Test
    public void knownUserSharingAValueIsMerged() throws Exception {
        shared().addKnownUser(new KnownUsersPersistentStorage.KnownUserEntry(Arrays.asList("user1", "U123")));
        // This entry shares U123 with the first and is merged into it, adding alias1 and dropping
        // its empty value; user2 shares nothing, giving two entries.
        shared().addKnownUser(new KnownUsersPersistentStorage.KnownUserEntry(Arrays.asList("", "U123", "alias1")));
        shared().addKnownUser(new KnownUsersPersistentStorage.KnownUserEntry(Arrays.asList("user2")));

        SharedPersistentStorage restarted = restart();
        assertEquals(2, restarted.knownUsers.getEntries().size());
        assertEquals(Arrays.asList("user1", "U123", "alias1"), restarted.knownUsers.getEntries().get(0).getValues());
        assertFalse(restarted.isNotKnownUser(new KnownUsersPersistentStorage.KnownUserEntry("alias1")));
        // An empty value matches no entry, so an entry of only "" counts as not known.
        assertTrue("an empty value joins no one", restarted.isNotKnownUser(new KnownUsersPersistentStorage.KnownUserEntry("")));
        assertFalse("stored encrypted", restarted.storage.getString("known_users").contains("user1"));

        restarted.resetUserData();
        assertTrue(restart().knownUsers.getEntries().isEmpty());
    }
}
