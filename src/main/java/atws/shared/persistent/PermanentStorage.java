package atws.shared.persistent;

import com.connection.auth2.EncryptedKey;

/**
 * Keeps the encrypted permanent-storage key of the read-only user.
 */
public class PermanentStorage extends NamedStorage {
    public static final String KEY = "pst_key";

    private EncryptedKey m_key;

    public PermanentStorage(String name, Runnable saver) {
        super(name, saver);
    }

    /**
     * Takes the key from the loaded entries.
     */
    public void load() {
        String encoded = get(KEY);
        m_key = encoded == null ? null : new EncryptedKey(encoded);
    }

    public void store(EncryptedKey key) {
        m_key = key;
        put(KEY, key.encode());
    }

    public boolean isEmpty() {
        return m_key == null;
    }

    @Override
    public void clear() {
        m_key = null;
        super.clear();
    }
}
