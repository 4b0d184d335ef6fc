package store;

import java.util.LinkedHashMap;
import java.util.Map;

import encoding.Decodable;
import encoding.Encodable;
import text.Tokenizer;

/**
 * String keys and values, stored as "key=value" entries joined by a separator. A value may hold
 * "=", a key may not.
 */
public class StringStore implements Encodable, Decodable {
    /**
     * What a store holds: plain settings, or the ids of messages the user has seen.
     */
    public enum Mode {
        DEFAULT, MESSAGE
    }

    public static final Mode DEFAULT = Mode.DEFAULT;
    private static final String ENTRY_SEPARATOR = "\u0002";

    private final Map<String, String> m_values = new LinkedHashMap<>();
    private final String m_separator;

    public StringStore() {
        this(ENTRY_SEPARATOR);
    }

    public StringStore(String separator) {
        m_separator = separator;
    }

    public Mode mode() {
        return DEFAULT;
    }

    public void put(String key, String value) {
        m_values.put(key, value);
    }

    public String get(String key) {
        return m_values.get(key);
    }

    public boolean containsKey(String key) {
        return m_values.containsKey(key);
    }

    public void clear() {
        m_values.clear();
    }

    public Map<String, String> toMap() {
        return new LinkedHashMap<>(m_values);
    }

    /**
     * Replaces all entries with those of the map.
     */
    public void fromMap(Map<String, String> values) {
        m_values.clear();
        m_values.putAll(values);
    }

    @Override
    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : m_values.entrySet()) {
            if (sb.length() > 0) {
                sb.append(m_separator);
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Replaces all entries. An entry without "=" is skipped.
     */
    @Override
    public void decode(String encoded) {
        m_values.clear();
        Tokenizer tokenizer = new Tokenizer(encoded, m_separator);
        while (tokenizer.hasNext()) {
            String entry = tokenizer.next();
            int eq = entry.indexOf('=');
            if (eq > 0) {
                m_values.put(entry.substring(0, eq), entry.substring(eq + 1));
            }
        }
    }
}
