/*
 * Keeps one SSL status record per key in a concurrent map, and turns the whole set into a single
 * string and back. Each record is a FieldRecord with the key in field 1, the status text in field
 * 2 and the timestamp in field 3. encode appends every record followed by ENTRY_SEPARATOR, and
 * decode splits on that separator and replaces all entries.
 */
package atws.shared.persistent;

import atws.shared.app.ConmanConnection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import encoding.Decodable;
import encoding.Encodable;
import encoding.FieldRecord;
import text.StringUtils;
import text.Tokenizer;
import utils.AppLogger;
import utils.CredentialCodec;

public class ConmanSslStatusStore implements Encodable, Decodable {

    public static final String ENTRY_SEPARATOR = CredentialCodec.buildDelimiter(FieldRecord.SEPARATOR, FieldRecord.SEPARATOR);

    public final Map<String, ConmanSslStatusEntry> entries = new ConcurrentHashMap<>();

    @Override
    public String encode() {
        StringBuilder builder = new StringBuilder();
        // Iteration order of ConcurrentHashMap values is unspecified, so record order in the
        // output can vary; a separator follows every record, including the last.
        for (ConmanSslStatusEntry entry : entries.values()) {
            builder.append(entry.encode()).append(ENTRY_SEPARATOR);
        }
        return builder.toString();
    }

    public void clearEntries() {
        entries.clear();
    }

    @Override
    public void decode(String savedState) {
        // Clearing first makes decode a full replace, and a key that appears twice keeps its last
        // record.
        entries.clear();
        Tokenizer tokenizer = new Tokenizer(savedState, ENTRY_SEPARATOR);
        while (tokenizer.hasNext()) {
            ConmanSslStatusEntry entry = new ConmanSslStatusEntry(tokenizer.next());
            entries.put(entry.getKey(), entry);
        }

    }

    /**
     * Scans the values and compares each stored key with StringUtils.areEqual instead of doing a
     * map lookup; returns null when none matches.
     */
    public ConmanSslStatusEntry findEntry(String key) {
        for (ConmanSslStatusEntry conmanSslStatusEntry : entries.values()) {
            if (StringUtils.areEqual(conmanSslStatusEntry.getKey(), key)) {
                return conmanSslStatusEntry;
            }
        }
        return null;
    }

    /**
     * Replaces any entry already stored for the key. A null key makes ConcurrentHashMap.put throw
     * NullPointerException, and a null status fails on toString in the constructor.
     */
    public void updateStatus(long timestamp, String key, ConmanConnection.SslStatus status) {
        ConmanSslStatusEntry entry = new ConmanSslStatusEntry(timestamp, key, status);
        AppLogger.debug("Conman SSL status updated:" + entry.encode());
        entries.put(key, entry);
    }

    public static class ConmanSslStatusEntry implements Encodable {

        public FieldRecord fields;

        @Override
        public String encode() {
            return fields.encode();
        }

        public String getKey() {
            return fields.getString(1);
        }

        public ConmanConnection.SslStatus getStatus() {
            return ConmanConnection.SslStatus.fromString(fields.getString(2));
        }

        public long getTimestamp() {
            return fields.getLong(3);
        }

        public ConmanSslStatusEntry(String encoded) {
            fields = new FieldRecord();
            fields.decode(encoded);
        }

        public ConmanSslStatusEntry(long timestamp, String key, ConmanConnection.SslStatus status) {
            fields = new FieldRecord();
            fields.setString(1, key);
            fields.setLong(3, timestamp);
            fields.setString(2, status.toString());
        }
    }
}
