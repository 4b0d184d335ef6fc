/*
 * Stores demo email login credentials as an encrypted list, with each entry flattened to four
 * strings: username, password, save-password flag and login type code. saveUser keeps a single
 * entry and drops the password unless AppSettings allows storing demo passwords.
 */
package atws.shared.persistent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import login.UserCredentialsForDemoEmail;

public class DemoUsersPersistentStorage extends EncryptedPersistentStorage<UserCredentialsForDemoEmail> {

    public DemoUsersPersistentStorage() {
        super("");
    }

    @Override
    public UserCredentialsForDemoEmail decodeEntry(List<String> fields) {
        int size = fields.size();
        return new UserCredentialsForDemoEmail(
                size > 0 ? fields.get(0) : null,
                size > 1 ? fields.get(1) : null,
                null,
                Boolean.valueOf(size > 2 && Boolean.parseBoolean(fields.get(2))),
                UserCredentialsForDemoEmail.UserEmailLoginType.findByCode(size > 3 ? fields.get(3) : null));
    }

    @Override
    public List<String> encodeEntry(UserCredentialsForDemoEmail entry) {
        // A null save-password flag or login type makes this throw NullPointerException.
        return new ArrayList<>(Arrays.asList(entry.getUsername(), entry.getPassword(),
                Boolean.toString(entry.getSavePassword().booleanValue()), entry.getLoginType().code()));
    }

    @Override
    public String getStorageName(String storageName) {
        return "DemoUsersStorage";
    }

    public boolean saveUser(UserCredentialsForDemoEmail user) {
        if (user == null) {
            return false;
        }
        List<UserCredentialsForDemoEmail> entries = getEntries();
        // Clears the list from getEntries before adding, so only this user is left in it; a null
        // user returns false and leaves the list untouched.
        entries.clear();
        entries.add(!AppSettings.instance.isStoreDemoPwd()
                ? new UserCredentialsForDemoEmail(user.getUsername(), null, null, user.getSavePassword())
                : user);
        return true;
    }

    public String getPasswordForEmail(String userEmail) {
        // Exact, case-sensitive match on username; a null email returns null, and so does an
        // unknown one.
        for (UserCredentialsForDemoEmail userEntry : getEntries()) {
            if (userEmail != null && userEmail.equals(userEntry.getUsername())) {
                return userEntry.getPassword();
            }
        }
        return null;
    }

    public List<UserCredentialsForDemoEmail> getUsers() {
        return getEntries();
    }

    public void setUsers(List<UserCredentialsForDemoEmail> users) {
        setEntries(users);
    }
}
