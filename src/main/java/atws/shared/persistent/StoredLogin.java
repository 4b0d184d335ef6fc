/*
 * Holds a username and password with an absolute expiry time in milliseconds, and converts them to
 * and from a three-field FieldRecord string.
 */
package atws.shared.persistent;

import encoding.FieldRecord;
import login.Credentials;

/**
 * A login kept to log in again without the screen, until it expires. Stored fields: 1 = user,
 * 2 = password, 3 = expiry time.
 */
public class StoredLogin {
    private final Credentials m_credentials;
    private final long m_expiry;

    public StoredLogin(String username, String password, long expiry) {
        m_credentials = new Credentials(username, password, null, false);
        m_expiry = expiry;
    }

    public Credentials getCredentials() {
        return m_credentials;
    }

    public boolean isValid() {
        // The comparison is strict, so the login is invalid from the expiry millisecond onward; an
        // expiry of 0 is never valid at a current clock time.
        return System.currentTimeMillis() < m_expiry;
    }

    public String encode() {
        FieldRecord fields = new FieldRecord();
        fields.setString(1, m_credentials.getUsername());
        fields.setString(2, m_credentials.getPassword());
        fields.setLong(3, m_expiry);
        return fields.encode();
    }

    public static StoredLogin decode(String encoded) {
        FieldRecord fields = new FieldRecord(encoded);
        // Rebuilds through the constructor, so the two extra Credentials arguments become null and
        // false again, as at first creation.
        return new StoredLogin(fields.getString(1), fields.getString(2), fields.getLong(3));
    }
}
