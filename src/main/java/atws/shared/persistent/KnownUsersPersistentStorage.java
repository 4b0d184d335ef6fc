/*
 * Keeps an encrypted list of known users, where each entry is a list of distinct non-empty
 * identifying strings. addUser looks for an existing entry that shares any value with the new one
 * and merges into it; otherwise it appends the new entry.
 */
package atws.shared.persistent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import text.StringUtils;

public class KnownUsersPersistentStorage extends EncryptedPersistentStorage<KnownUsersPersistentStorage.KnownUserEntry> {

    public KnownUsersPersistentStorage() {
        super("");
    }

    public void addUser(KnownUserEntry user) {
        KnownUserEntry matchingUser = findMatchingUser(user);
        if (matchingUser == null) {
            getEntries().add(user);
        } else {
            KnownUserEntry.merge(matchingUser, user);
        }
    }

    @Override
    public KnownUserEntry decodeEntry(List<String> fields) {
        return new KnownUserEntry(fields);
    }

    @Override
    public List<String> encodeEntry(KnownUserEntry entry) {
        return new ArrayList<>(entry.getValues());
    }

    public KnownUserEntry findMatchingUser(KnownUserEntry user) {
        // The new user's values drive the outer loop, so the first of its values that occurs in
        // any entry decides the match. With values [a, b], an entry holding b and a later entry
        // holding a, the later entry is returned.
        List<KnownUserEntry> entries = getEntries();
        for (String value : user.getValues()) {
            for (KnownUserEntry entry : entries) {
                if (entry.containsValue(value)) {
                    return entry;
                }
            }
        }
        return null;
    }

    @Override
    public String getStorageName(String storageName) {
        return "KnownUsersStorage";
    }

    public static class KnownUserEntry {

        public final List<String> values = new ArrayList<String>();

        /**
         * Adds the value as given, without the empty and duplicate checks that addValue applies.
         */
        public KnownUserEntry(String value) {
            values.add(value);
        }

        public KnownUserEntry(List<String> fields) {
            for (String field : fields) {
                addValue(field);
            }
        }

        public static void merge(KnownUserEntry result, KnownUserEntry source) {
            result.mergeFrom(source);
        }

        public void addValue(String value) {
            if (StringUtils.isNotEmpty(value) && !values.contains(value)) {
                values.add(value);
            }
        }

        public final void mergeFrom(KnownUserEntry entry) {
            for (String value : entry.getValues()) {
                addValue(value);
            }
        }

        public boolean containsValue(String value) {
            // Empty values never match, so they cannot link two users.
            return StringUtils.isNotEmpty(value) && values.contains(value);
        }

        public Collection<String> getValues() {
            // Returns the backing list, not a copy.
            return values;
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }
}
