/*
 * Base for storages that turn a list of entries into one string and back. A subclass maps each
 * entry to a list of string fields and back. encode passes each field through encrypt, puts it
 * into a numbered FieldRecord and joins the records with a doubled separator; decode reverses this
 * through decrypt. The entries list is owned here and shared live with callers through getEntries.
 */
package atws.shared.persistent;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import encoding.Decodable;
import encoding.Encodable;
import encoding.FieldRecord;
import text.Tokenizer;
import utils.AppLogger;

/**
 * A stored list of entries. Each entry is a list of string fields kept in one FieldRecord; every
 * field passes through encrypt when saved and decrypt when loaded.
 */
public abstract class ListPersistentStorage<T> implements Encodable, Decodable {
    /**
     * Records are joined by two FieldRecord separators in a row.
     */
    public static final String SEPARATOR = FieldRecord.SEPARATOR + FieldRecord.SEPARATOR;

    private final String m_storageName;
    private final List<T> m_entries = new ArrayList<>();

    public ListPersistentStorage(String storageName) {
        m_storageName = storageName;
    }

    public abstract T decodeEntry(List<String> fields);

    public abstract List<String> encodeEntry(T entry);

    /**
     * Returns its argument rather than the field; both log messages pass m_storageName to it.
     */
    public String getStorageName(String storageName) {
        return storageName;
    }

    /**
     * Returns its input by default. A subclass overrides encrypt and decrypt together, so that
     * decode undoes encode.
     */
    public String encrypt(String value) throws UnsupportedEncodingException, GeneralSecurityException {
        return value;
    }

    public String decrypt(String value) throws UnsupportedEncodingException, GeneralSecurityException {
        return value;
    }

    /**
     * The live list: changes made through it are saved with the storage.
     */
    public List<T> getEntries() {
        return m_entries;
    }

    /**
     * Copies the given entries into the owned list, so later changes to the argument list do not
     * reach this storage.
     */
    public void setEntries(List<T> entries) {
        m_entries.clear();
        m_entries.addAll(entries);
    }

    @Override
    public String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (T entry : m_entries) {
                FieldRecord record = new FieldRecord();
                List<String> fields = encodeEntry(entry);
                // Fields are numbered from 1. For example, an entry with fields [a, b] becomes a
                // record with field 1 = a and field 2 = b.
                for (int i = 0; i < fields.size(); i++) {
                    record.setString(i + 1, encrypt(fields.get(i)));
                }
                // The separator goes only between records: two entries give record1, SEPARATOR,
                // record2, with nothing after the last record.
                if (sb.length() > 0) {
                    sb.append(SEPARATOR);
                }
                sb.append(record.encode());
            }
        } catch (UnsupportedEncodingException | GeneralSecurityException e) {
            // The try wraps the whole loop, so one failing field stops encoding and only the
            // records built so far are returned.
            AppLogger.error("Failed to encode " + getStorageName(m_storageName), e);
        }
        return sb.toString();
    }

    /**
     * Replaces all entries. An entry whose fields fail to decrypt is dropped.
     */
    @Override
    public void decode(String encoded) {
        m_entries.clear();
        Tokenizer tokenizer = new Tokenizer(encoded, SEPARATOR);
        while (tokenizer.hasNext()) {
            FieldRecord record = new FieldRecord(tokenizer.next());
            List<String> fields = new ArrayList<>();
            try {
                for (int i = 1; i <= record.size(); i++) {
                    String field = record.getString(i);
                    // A null field stays null instead of being passed to decrypt.
                    fields.add(field == null ? null : decrypt(field));
                }
                m_entries.add(decodeEntry(fields));
            } catch (UnsupportedEncodingException | GeneralSecurityException e) {
                // The catch sits inside the loop, so only the failing entry is skipped and the
                // following entries still load.
                AppLogger.error("Failed to decode an entry of " + getStorageName(m_storageName), e);
            }
        }
    }
}
